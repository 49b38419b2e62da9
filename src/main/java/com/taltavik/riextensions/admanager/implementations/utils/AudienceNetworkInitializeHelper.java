/*
 * Initializes the Audience Network SDK with ExtensionManager.activityContext, which must already
 * hold a Context; when the SDK reports it is already initialized, it only logs and returns.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.github.anrwatchdog.EventLogger;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.ExtensionManager;

/**
 * Starts the Audience Network SDK once per process, before any Facebook ad loads.
 */
public class AudienceNetworkInitializeHelper {

    /**
     * Static and synchronized, so two threads calling at once cannot both pass the check and
     * initialize twice.
     */
    public static synchronized void initialize() {
        Context context = (Context) ExtensionManager.activityContext;
        if (AudienceNetworkAds.isInitialized(context)) {
            Debug.log("AudienceNetwork already initialized");
            return;
        }
        EventLogger.log("RI_AudienceNetwork_init");
        AudienceNetworkAds.initialize(context);
    }
}
