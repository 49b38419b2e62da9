/*
 * Base for config sources: a subclass fills the value map and sets ready, which isReady reports.
 */
package com.taltavik.riextensions.remoteConfig;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONObject;

/**
 * Where the remote config values come from: applyConfig lays the values of a server response
 * over the defaults already in the map; isReady tells whether a config has been applied.
 */
public abstract class RemoteConfigProviderAbstract {
    /**
     * volatile, so a flag set on the loading thread is visible to readers on other threads.
     */
    public volatile boolean ready;

    public abstract void applyConfig(JSONObject response, DictionaryKeyValue values);

    public boolean isReady() {
        return ready;
    }
}
