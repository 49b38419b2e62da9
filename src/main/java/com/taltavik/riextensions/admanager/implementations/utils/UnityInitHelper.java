/*
 * Starts the Unity Ads SDK with the game id stored under "unity_key", using initCalled to block
 * repeat starts. Success sets initialized. Failure clears initCalled so a later initialize can
 * retry, and reset clears both flags.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.app.Activity;

import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.UnityAd;
import com.taltavik.debug.Debug;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

public class UnityInitHelper {

    public static boolean initialized;
    public static boolean initCalled;

    public static void reset() {
        initialized = false;
        initCalled = false;
    }

    public synchronized static void initialize() {
        if (!initCalled) {
            long startTime = System.currentTimeMillis();
            UnityAd.log("intialize Unity...");
            // Set before the SDK call, so calls that arrive before a callback fires only log and
            // return.
            initCalled = true;
            UnityAds.initialize((Activity) ExtensionManager.activityContext, (String) ExtensionManager.idsDict.get("unity_key"), false, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    initialized = true;
                    // Logs the time elapsed since startTime, which initialize captured before the
                    // call.
                    UnityAd.log("intialize Unity complete...." + (PlatformService.currentTimeMillis() - startTime));
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                    UnityAd.log("intialize Unity failed: " + unityAdsInitializationError + " " + s);
                    // Takes the same class monitor as the synchronized initialize, so clearing the
                    // flag cannot interleave with a check-and-set in progress.
                    synchronized (UnityInitHelper.class) {
                        initCalled = false;
                    }
                }
            });

        } else {
            Debug.log("Init Already Called");
        }
    }

}
