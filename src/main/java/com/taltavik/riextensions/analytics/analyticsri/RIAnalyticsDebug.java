/*
 * Sends messages to logcat under "RIAnalytics." plus the caller's tag, for example
 * RIAnalytics.RIAnalyticsAgent, and checks the config flag on every call.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import android.util.Log;

import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;

/**
 * Debug log of the RI analytics pipeline, written only while analytics debugging is on.
 */
public class RIAnalyticsDebug {
    public static void log(String message, String tag) {
        if (AppInitializeConfig.getInstance().isAnalyticsDebugEnabled()) {
            Log.d("RIAnalytics." + tag, message);
        }
    }
}
