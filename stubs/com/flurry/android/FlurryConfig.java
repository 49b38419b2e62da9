// Stand-in for Flurry remote config: there is no remote server, so a fetch succeeds with an empty
// config, activation completes, and getString gives back the caller's default.
package com.flurry.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryConfig {
    private static FlurryConfig instance;
    private final List<FlurryConfigListener> listeners = new ArrayList<>();
    private final Map<String, String> active = new HashMap<>();

    private FlurryConfig() {
    }

    public static synchronized FlurryConfig getInstance() {
        if (instance == null) instance = new FlurryConfig();
        return instance;
    }

    public synchronized void resetState() {
        listeners.clear();
        active.clear();
    }

    public synchronized void registerListener(FlurryConfigListener listener) {
        listeners.add(listener);
    }

    public void fetchConfig() {
        // Listeners run on the calling thread before fetchConfig returns, and no network request
        // is made.
        for (FlurryConfigListener l : snapshot()) l.onFetchSuccess();
    }

    public void activateConfig() {
        // Activation always reports isCache true and copies nothing into the active values.
        for (FlurryConfigListener l : snapshot()) l.onActivateComplete(true);
    }

    public synchronized String getString(String key, String defaultValue) {
        String value = active.get(key);
        return value != null ? value : defaultValue;
    }

    private synchronized List<FlurryConfigListener> snapshot() {
        return new ArrayList<>(listeners);
    }
}
