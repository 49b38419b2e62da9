/*
 * Copies every key of the response's "remote_config" object into the value map as a string, then
 * marks the provider ready.
 */
package com.taltavik.riextensions.remoteConfig.providers;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.remoteConfig.RemoteConfigProviderAbstract;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The app's own remote config: the "remote_config" object of the server feedback, each value as
 * its string (objects as their JSON text). Without a response, or without that object, the
 * defaults stay as they are.
 */
public class RIRemoteConfigProvider extends RemoteConfigProviderAbstract {

    @Override
    public void applyConfig(JSONObject response, DictionaryKeyValue values) {
        try {
            if (response != null && response.has("remote_config")) {
                JSONObject remote = response.getJSONObject("remote_config");
                Iterator<String> keys = remote.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // put overwrites a default with the same key, so {"lives": 5} stores "5" in
                    // place of the default. Keys missing from the response keep their defaults.
                    values.put(key, remote.get(key).toString());
                }
            } else {
                Debug.log("<<RemoteConfig>> no remote values, defaults apply");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set after the catch, so ready becomes true even when parsing failed partway; the keys
        // copied up to that point stay in the map.
        ready = true;
    }
}
