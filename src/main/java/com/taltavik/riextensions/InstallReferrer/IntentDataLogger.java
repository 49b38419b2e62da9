/*
 * Turns the launch intent kept by ExtensionManager into one analytics event, ri_session_intent,
 * whose parameters are all strings so that action and data are always present even when the intent
 * lacks them.
 */
package com.taltavik.riextensions.InstallReferrer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Records where this session came from: the action, data URI, referrer and extras of the intent
 * the activity was launched with.
 */
public class IntentDataLogger {

    /**
     * Does nothing without a launch intent, so no event is sent then. A missing action or data URI
     * becomes "NA" rather than being left out, while referrer and extras are added only when
     * present.
     */
    public static void logIntentData() {
        Intent intent = ExtensionManager.getLaunchIntent();
        if (intent == null) return;
        DictionaryKeyValue<String, Object> params = new DictionaryKeyValue<>();
        params.put("action", intent.getAction() == null ? "NA" : intent.getAction());
        Uri data = intent.getData();
        params.put("data", data == null ? "NA" : data.toString());
        // The referrer comes from the data URI's query string. For example, a query of
        // referrer=abc gives "abc".
        if (data != null && data.getQueryParameter("referrer") != null) {
            params.put("referrer", data.getQueryParameter("referrer"));
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            StringBuilder keys = new StringBuilder();
            // Only the keys of the extras are sent, joined by commas with none at the ends, so
            // keys a and b give "a,b". Values are never logged, and an empty bundle gives an empty
            // string.
            for (String key : extras.keySet()) {
                if (keys.length() > 0) keys.append(",");
                keys.append(key);
            }
            params.put("extras", keys.toString());
        }
        AnalyticsManager.logEvent("ri_session_intent", params, false);
    }
}
