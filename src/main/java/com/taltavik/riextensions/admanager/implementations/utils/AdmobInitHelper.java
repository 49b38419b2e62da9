/*
 * Starts the Google Mobile Ads SDK once per reset cycle. initialize first rewrites the global
 * request configuration, then calls MobileAds.initialize, and the completion callback sets
 * initialized. initCalled blocks repeat starts, and reset clears both flags so a later initialize
 * runs again.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.github.anrwatchdog.EventLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.AdmobAd;
import com.taltavik.debug.Debug;

public class AdmobInitHelper {

    /**
     * Becomes true only when the SDK reports completion, which can happen after initialize has
     * returned.
     */
    public static boolean initialized;
    public static boolean initCalled;

    public static void reset() {
        initialized = false;
        initCalled = false;
    }

    public synchronized static void initialize() {
        if (!initCalled) {
            // Set before the SDK call, so a second caller, serialized by the class lock, takes the
            // else branch.
            initCalled = true;

                    // Copies the current configuration and changes only the under-age-of-consent
                    // tag, so all other settings stay as they were.
                    RequestConfiguration initRequestConfiguration = MobileAds.getRequestConfiguration();
                    initRequestConfiguration = initRequestConfiguration.toBuilder()
                            .setTagForUnderAgeOfConsent(1)
                            .build();
                    MobileAds.setRequestConfiguration(initRequestConfiguration);

                    EventLogger.log("RI_AdmobInitHelper_init");
                    MobileAds.initialize((Context) ExtensionManager.activityContext, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            EventLogger.log("RI_AdmobInitHelper_onInitializationComplete");
                            initialized = true;
                            AdmobAd.log("Initialization Complete....");
                        }
                    });

        } else {
            Debug.log("Init Already Called");
        }
    }

}
