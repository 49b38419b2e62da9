/*
 * Reads the "remote_config" section of ExtensionManager.serverFeedback, saves its signatures and
 * params to preferences, and replays the stored params into RemoteConfig.values. initialize acts
 * only when the configured source is 3. It first runs fetchConfigs, which stores params in
 * "_ri_remote_config_", then loadOfflineConfigs, which reads that store into the shared map and
 * runs applySettings and notifyListener. Fresh params therefore reach the shared map through
 * storage, and when the feedback carries none the previously stored set is used.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import android.content.SharedPreferences;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerSideRemoteConfig {

    /**
     * This source's own parsed params, recreated on each initialize and separate from
     * RemoteConfig.values.
     */
    public static DictionaryKeyValue values;

    //---------------------------------------------------------------------------------------------------- Public methods

    public static void fetchConfigs() {
        log("Fetching Configs");

        try {
            JSONObject configObject = ExtensionManager.serverFeedback;
            // With no server feedback the module still reports success, and initialize goes on to
            // load whatever was stored before.
            if (configObject == null) {
                InitTracker.onModuleComplete("RiRC", InitTracker.status.success);
                return;
            }

            if (configObject.has("remote_config")) {
                try {
                    configObject = ExtensionManager.serverFeedback.getJSONObject("remote_config");
                    // Signatures are saved before "params" is read, so they are kept even if
                    // parsing params then fails.
                    storeSignatures(configObject);
                    configObject = configObject.getJSONObject("params");
                    JSONArray keys = configObject.names();

                    // names() is null for an empty params object, so onFetchComplete is skipped
                    // and the previously stored set survives.
                    if (keys != null) {
                        for (int i = 0; i < keys.length(); ++i) {
                            String key = keys.getString(i);
                            String value = configObject.getString(key);

                            values.put(key, value);
                        }
                        onFetchComplete();
                    }
                    InitTracker.onModuleComplete("RiRC", InitTracker.status.success);
                } catch (Exception e) {
                    InitTracker.onModuleComplete("RiRC", InitTracker.status.failed);
                    log("Error while parsing data");
                }
            } else {
                InitTracker.onModuleComplete("RiRC", InitTracker.status.success);
            }
        } catch (Exception ignored) {
        }
    }


    public static void start() {
        initialize();
    }


    public static void initialize() {
        log("initializing Remote Config");
        values = new DictionaryKeyValue();

        // Any other source value reports success at once, leaving this source's storage untouched
        // and unread.
        if (AppInitializeConfig.getInstance().getRemoteConfigSource() == 3) {
            fetchConfigs();
            loadOfflineConfigs();
        } else {
            InitTracker.onModuleComplete("RiRC", InitTracker.status.success);
        }
    }

    public static void onFetchComplete() {
        log("onFetchComplete");

        // Clearing first drops keys the server no longer sends; e.g. stored {a, b} with params {a}
        // leaves only a.
        clearStorage(false);
        Object[] keysArray = values.getAllKeys();
        for (Object key : keysArray) {
            log("|---- Key: " + key + ", Value: " + values.get(key));
            storeConfig((String) key, (String) values.get(key));
        }
    }

    //---------------------------------------------------------------------------------------------------- Logger


    public static void log(String data) {
        Debug.log("<<RI_Remote_Config - " + ServerSideRemoteConfig.class.getSimpleName() + ">> " + data);
    }

//################################################################################################ DATA STORAGE

    public static void loadOfflineConfigs() {
        try {
            log("Reading Config Data from storage");
            SharedPreferences preferences = Utility.getSharedPrefs("_ri_remote_config_");
            Map<String, ?> keys = preferences.getAll();
            if (keys != null) {
                Set<String> keySet = keys.keySet();
                for (String key : keySet) {
                    // Stored values overwrite XML defaults of the same key; getString later reads
                    // them through toString.
                    RemoteConfig.values.put(key, keys.get(key));
                    log("|---- Offline Key: " + key + ", Value: " + keys.get(key));
                }

                // Applied and announced even when the store is empty, so the listener hears from
                // this source either way.
                RemoteConfig.applySettings();
                RemoteConfig.notifyListener();
            }
        } catch (Exception ignored) {
        }
    }

    public static void clearStorage(boolean isDeep) {
        try {
            log("removeAllConfigDataFromStorage");
            if (isDeep) {
                // isDeep clears and deletes the store; otherwise only its entries are removed.
                Utility.clearAndDeletePrefs("_ri_remote_config_");
            } else {
                Utility.clearSharedPrefs("_ri_remote_config_");
            }
        } catch (Exception ignored) {
        }
    }

    public static void storeSignatures(JSONObject object) {
        try {
            if (object != null) {
                // Each config_signature entry is saved as an extension string under its own key; a
                // failure is printed and does not stop the params parse.
                if (object.has("config_signature")) {
                    object = object.getJSONObject("config_signature");
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        if (object.getString(key) != null) {
                            Utility.saveExtensionString(key, object.getString(key));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void storeConfig(String key, String value) {
        try {
            log("Storing Config Data - Key: " + key + ", Value: " + value);
            // Errors are swallowed, so a failed write loses that key without stopping the loop in
            // onFetchComplete.
            Utility.saveStringToPrefs("_ri_remote_config_", key, value);
        } catch (Exception ignored) {
        }
    }

}
