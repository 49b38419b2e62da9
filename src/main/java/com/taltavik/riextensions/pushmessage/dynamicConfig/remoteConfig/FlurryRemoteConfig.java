/*
 * Wraps the Flurry remote config SDK as one source that feeds the shared RemoteConfig.values map.
 * initialize() resets the Flurry instance, registers a listener and starts a fetch. The error,
 * no-change and activation callbacks each set ready and then run RemoteConfig.applySettings and
 * notifyListener. A successful activation first merges Flurry values into the shared map.
 * getString and loadWhenReady both wait on ready, so they only see Flurry data once one of those
 * callbacks has fired.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import com.flurry.android.FlurryConfig;
import com.flurry.android.FlurryConfigListener;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.firebase.RemoteDataManager;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Set;

public class FlurryRemoteConfig {
    public static FlurryConfig config;
    public static FlurryConfigListener listener;
    /**
     * Cleared at the start of every initialize and set true only by the listener callbacks; it
     * stays false when source 1 is not configured.
     */
    public static boolean ready = false;
    /**
     * Recorded right after fetchConfig is requested and read only to log the elapsed time when
     * activation completes.
     */
    public static long fetchTime;

    public static FlurryConfig getConfig() {
        return config;
    }

    public static long getFetchTime() {
        return fetchTime;
    }

    public static boolean setReady(boolean val) {
        ready = val;
        return ready;
    }

    /**
     * Returns null until a fetch outcome has been received, even if the Flurry instance exists.
     */
    public static String getString(String key) {
        if (getConfig() != null && ready) {
            return config.getString(key, null);
        }
        return null;
    }

    public static void initialize() {
        try {
            ready = false;

            // Without remote config source 1 the module still reports success, but no fetch
            // starts, config keeps its previous value and ready stays false.
            if (!AppInitializeConfig.getInstance().hasRemoteConfigSource(1)) {
                InitTracker.onModuleComplete("FlurryRC", InitTracker.status.success);
                return;
            }

            config = FlurryConfig.getInstance();
            config.resetState();
            listener = new FlurryConfigListener() {
                @Override
                public void onFetchSuccess() {
                    // No ready flag here: activation leads to onActivateComplete, which sets it
                    // and merges the values.
                    getConfig().activateConfig();
                }

                @Override
                public void onFetchError(boolean wasRetried) {
                    setReady(true);
                    RemoteConfig.applySettings();
                    RemoteConfig.notifyListener();
                }


                @Override
                public void onActivateComplete(boolean wasSuccessful) {
                    System.out.println("<<FireBaseRemoteConfig>> Flurry fetch complete " + (System.currentTimeMillis() - getFetchTime()));
                    setReady(true);

                    // Flurry values override the current ones, falling back to what is already stored
                    for (Object key : RemoteConfig.values.getAllKeys()) {
                        String value = RemoteConfig.values.get(key.toString()).toString();
                        // Only keys already in the shared map are read, so Flurry keys with no
                        // local counterpart are ignored; e.g. a local "60" with Flurry "30"
                        // becomes "30", and a key Flurry lacks keeps "60".
                        value = getConfig().getString(key.toString(), value);
                        RemoteConfig.values.put(key.toString(), value);
                    }

                    RemoteConfig.applySettings();
                    RemoteConfig.notifyListener();
                }

                @Override
                public void onFetchNoChange() {
                    setReady(true);
                    RemoteConfig.applySettings();
                    RemoteConfig.notifyListener();
                }
            };
            config.registerListener(listener);
            config.fetchConfig();
            fetchTime = System.currentTimeMillis();
            InitTracker.onModuleComplete("FlurryRC", InitTracker.status.success);
        } catch (Exception e) {
            e.printStackTrace();
            RemoteConfig.applySettings();
            RemoteConfig.notifyListener();
            InitTracker.onModuleComplete("FlurryRC", InitTracker.status.failed);
        }
    }

    public static void loadWhenReady(Set<String> keys) {
        // Blocks the calling thread in 100 ms steps and never returns if no fetch outcome
        // ever arrives.
        while (!ready)
            Utility.sleep(100);

        // Passes the requested keys to RemoteDataManager tagged as coming from the Flurry
        // provider.
        RemoteDataManager.processProviderData(keys, RemoteDataManager.remoteDataProviders.flurry);
    }
}
