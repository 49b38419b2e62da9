/*
 * Fetches Firebase Remote Config values and copies them into the shared RemoteConfig store.
 * initialize must run first. It sets the static remoteConfig and resets the Firebase cache when
 * the stored app version differs. Only when the app init config reports source 0 does it clear the
 * other remote config stores and call fetchConfig. fetchConfig registers the defaults and returns
 * at once, and the fetchAndActivate listener does the rest, handing a successful result to a new
 * thread. Both outcomes set fetchCompleted, apply the RemoteConfig settings, notify its listener
 * and report "FirebaseRC" to InitTracker.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.firebase.RemoteDataManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Set;

public class FirebaseRemoteConfigImpl
{
    /**
     * Null until initialize runs; every other method here dereferences it.
     */
    public static FirebaseRemoteConfig remoteConfig;
    /**
     * Becomes true on any completion, failures included, so it means the fetch has finished, not
     * that it succeeded.
     */
    public static boolean fetchCompleted = false;

    public static void fetchConfig()
    {
        final long startTime = System.currentTimeMillis();
        setDefaultsFromXml();
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>()
        {
            @Override
            public void onComplete(@NonNull Task<Boolean> task)
            {
                //To consider Network Failure Case
                fetchCompleted = true;

                if (task.isSuccessful())
                {
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // Each key is copied through getString, so every value lands in
                                // RemoteConfig.values as a string; a key that throws is skipped
                                // and the rest continue.
                                RemoteDataManager.processProviderData(FirebaseRemoteConfigImpl.getKeys(), RemoteDataManager.remoteDataProviders.firebase);
                                for (String key : FirebaseRemoteConfigImpl.getKeys())
                                {
                                    try
                                    {
                                        RemoteConfig.values.put(key, FirebaseRemoteConfigImpl.getString(key));
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                RemoteConfig.applySettings();
                                RemoteConfig.notifyListener();
                                // getResult is true only when the fetch activated new values. Only
                                // then is the app version stored, and initialize compares that
                                // version to decide on a reset.
                                boolean updated = task.getResult();

                                if (updated)
                                    Storage.save("last_cached_version_name", Utility.getAppVersionName());

                                log("Config params updated: " + updated + "Thread " + Utility.getThreadInfo()+ "Time = "+ (System.currentTimeMillis() - startTime));
                                InitTracker.onModuleComplete("FirebaseRC", InitTracker.status.success);
                            } catch (Exception e)
                            {
                                InitTracker.onModuleComplete("FirebaseRC", InitTracker.status.failed);
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                else
                {
                    try
                    {
                        // On failure the listener first gets onConfigFailed. applySettings and
                        // notifyListener still run on whatever values RemoteConfig already holds,
                        // and the module is reported as success.
                        if (RemoteConfig.listener != null)
                        {
                            RemoteConfig.listener.onConfigFailed();
                        }
                        RemoteConfig.applySettings();
                        RemoteConfig.notifyListener();
                        InitTracker.onModuleComplete("FirebaseRC", InitTracker.status.success);
                        log("Config params fetch failed: ");
                    } catch (Exception e)
                    {
                        InitTracker.onModuleComplete("FirebaseRC", InitTracker.status.failed);
                        e.printStackTrace();
                    }
                }
            }
        });

        // Logged right after the listener is registered; the result arrives later through the
        // callback.
        log("Waiting For fetch to complete");
    }


    public static Set<String> getKeys()
    {
        return remoteConfig.getKeysByPrefix("");
    }

    public static Set<String> getKeysWithPrefix(String checkPrefix)
    {
        return remoteConfig.getKeysByPrefix(checkPrefix);
    }

    /**
     * A non-null value in RemoteConfig for this key takes precedence over the Firebase value.
     */
    public static String getValue(String key)
    {
        if (RemoteConfig.getString(key, null) != null)
            return RemoteConfig.getString(key, "");
        return remoteConfig.getString(key);
    }

    public static String getString(String key)
    {
        return remoteConfig.getString(key);
    }

    public static void initialize()
    {
        fetchCompleted = false;
        // When no version has been stored yet, as on a first run or before any fetch has activated
        // new values, the read returns its default and the cache is reset.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Reset the cached config when the app version changed
        if (!Storage.read("last_cached_version_name", "").equals(Utility.getAppVersionName()))
            remoteConfig.reset();

        // Any other source reports success without fetching and leaves remoteConfig created but
        // unused.
        if (AppInitializeConfig.getInstance().hasRemoteConfigSource(0))
        {
            ServerSideRemoteConfig.clearStorage(false);
            RemoteConfig.clearStorage(false);
            FirebaseRemoteConfigImpl.fetchConfig();
        }
        else
        {
            InitTracker.onModuleComplete("FirebaseRC", InitTracker.status.success);
        }
    }

    public static void log(String log)
    {
        Debug.log("<<FireBaseRemoteConfig>> " + log);
    }

    /**
     * Registers the in-app defaults that getString returns for keys the fetch does not supply;
     * setDefaultsAsync does not block, so it can finish after fetchAndActivate has started.
     */
    public static void setDefaultsFromXml()
    {
        remoteConfig.setDefaultsAsync(R.xml.a);
    }
}
