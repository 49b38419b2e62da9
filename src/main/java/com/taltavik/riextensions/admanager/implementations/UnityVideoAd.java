/*
 * Runs a Unity Ads placement as a rewarded video whose cache call blocks until loading ends. cache
 * waits for UnityInitHelper, loads screenId as the placement and polls isLoading until a callback
 * or cancel clears it. show calls AdManager.muteAudio when playback starts and unmuteAudio on
 * close, and on completion reports a reward or a skip to AdManager before closing. adShown and
 * rewardGranted are static, so all instances share them; init clears both.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.github.anrwatchdog.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.UnityInitHelper;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

public class UnityVideoAd extends VideoAd implements LifeCycleEventListener{

    public boolean isLoading = false;
    public boolean loadFailed = false;
    public static boolean adShown;
    public static boolean rewardGranted;

    public String spot;
    public boolean cancelled = false;
    public String placementId = null;

    public static void init(){
        log("unity video ad init");
        adShown = false;
        rewardGranted = false;
    }

    private static void log(String msg) {
        Debug.log("UnityAdVideo>>> " + msg);
    }

    @Override
    public boolean cache(String spot, String screenId) {

        this.spot = spot;
        try {
            UnityInitHelper.initialize();
        }
        catch (Exception e) {
            onAdFailedToLoad();
        }

        // Same wait rule as the interstitial: e.g. loadTimeoutSeconds 13 gives max(10, 10), 10 s
        // or 20 polls of 500 ms.
        long timeout = Math.max(10, loadTimeoutSeconds - 3);
        long timeWaited = 0;
        while (!UnityInitHelper.initialized && timeWaited < timeout * 1000) {
            int delta = 500;
            timeWaited += delta;
            Utility.sleepMillis(delta);
        }

        if(!UnityInitHelper.initialized) {
            setFailureReason("InitTimedOut");
            return false;
        }

        onCacheStarted();

        DictionaryKeyValue<String,Object> params = new DictionaryKeyValue<>();
        params.put("unity video ad spot",spot);
        isLoading = true;
        if (ExtensionManager.idsDict.get("unity_key") == null) {
            log("unity_key not found");
            return false;
        }

        log("Unity video about to cache for "+screenId);
        placementId = screenId;
        // The load callbacks end the polling loop below through onAdLoaded or onAdFailedToLoad.
        UnityAds.load(screenId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                onCacheSucceeded();
                onAdLoaded();
            }

            @Override
            public void onUnityAdsFailedToLoad(final String placementId, UnityAds.UnityAdsLoadError error, final String message) {
                forwardError(UnityVideoAd.this,message);
                logMessage("onAdFailedToLoad: " + message);
                onAdFailedToLoad();
            }
        });

        // Only a load callback or cancel clears isLoading; the loop itself has no limit.
        while (isLoading) {
            int delta = 500;
            Utility.sleepMillis(delta);
        }

        if (loadFailed) {
            log("Returning false " + spot);
            return false;
        }

        log("Returning True " + spot);
        return true;
    }

    public void onAdLoaded() {
        EventLogger.log("RI_UnityVideoAd_onAdLoaded1_"+spot);
        log("unity video ad loaded");
        isLoading = false;
        loadFailed = false;
    }

    /**
     * Audio is muted for the length of the video; onAdClosed turns it back on.
     */
    public void onAdShown() {
        log("unity video ad shown");
        adShown = true;
        AdManager.muteAudio((Context) ExtensionManager.activityContext);
        notifyAdShown();

    }

    public void onAdClosed() {
        log("unity video ad closed");
        AdManager.unmuteAudio((Context) ExtensionManager.activityContext);
        finishAd();
    }

    /**
     * Also handles show failures, which therefore set loadFailed instead of closing the ad.
     */
    public void onAdFailedToLoad() {
        EventLogger.log("RI_UnityVideoAd_onAdFailedToLoad1_"+spot);
        log("unity video ad failed to load");
        isLoading = false;
        loadFailed = true;
    }

    @Override
    public void cancel() {
        EventLogger.log("RI_UnityVideoAd_cancelAd_"+spot);
        cancelled = true;
        isLoading = false;
        loadFailed = true;
    }

    @Override
    public boolean isReady() {
    //if the ad was loaded but shown is not called within 6 seconds celeberate no fill.
        Utility.sleepMillis(6000);
        return adShown;
    }

    @Override
    public void onPause(Object obj) {}

    @Override
    public void onResume(Object obj) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {}

    @Override
    public void onDestroy(Object obj) {}

    @Override
    public void onFocusChanged(boolean hasFocus, String state) {}

    @Override
    public void onRestart(Object obj) {}

    @Override
    public void show(String spot) {
        EventLogger.log("RI_UnityVideoAd_showAd_"+this.spot);
        // Cleared before showing so that isReady sees only this show's start.
        adShown = false;
        UnityAds.show((Activity) ExtensionManager.activityContext, placementId, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(final String placementId, UnityAds.UnityAdsShowError error, final String message) {
                onAdFailedToLoad();
            }

            @Override
            public void onUnityAdsShowStart(final String placementId) {
                onAdShown();
            }

            @Override
            public void onUnityAdsShowClick(final String placementId) {
                String screenName = AdManager.rewardedClickedEvent;
                // Reports the click under the rewarded click event; the static accessors read the
                // spot and placement id saved by cache.
                AdManager.sendAdClickedEvent(screenName, adNetwork, getSpot(UnityVideoAd.this), getPlacementId(UnityVideoAd.this), responseId);
            }

            @Override
            public void onUnityAdsShowComplete(final String placementId, final UnityAds.UnityAdsShowCompletionState state) {
                // COMPLETED reports a reward and SKIPPED reports a skip; every state, these two
                // included, then closes the ad and restores audio.
                if(state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                    onRewardGranted();
                }
                else if(state == UnityAds.UnityAdsShowCompletionState.SKIPPED) {
                    onAdSkipped();
                }
                onAdClosed();
            }
        });
    }

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    public void notifyAdShown() {
        AdManager.onAdInteraction();
    }

    /**
     * A finished view is reported to AdManager by calling notifyAdLoaded with this ad.
     */
    public void onRewardGranted() {
        AdManager.notifyAdLoaded(this);
    }

    /**
     * A skipped view is reported through AdManager.notifyAdShown.
     */
    public void onAdSkipped() {
        AdManager.notifyAdShown();
    }

    /**
     * Unregisters this ad from lifecycle events and, unless cancel ran, resets AdManager's show
     * state.
     */
    public void finishAd() {
        ExtensionManager.lifeCycleListeners.remove(this);
        if (!cancelled) {
            EventLogger.log("RI_UnityVideoAd_returnFromAd_"+spot);
            AdManager.resetShowState();
        }
    }

    /**
     * Stores the SDK's load error message as this ad's failure reason.
     */
    public static void forwardError(UnityVideoAd obj, String message) {
        obj.setFailureReason(message);
    }

    public static void logMessage(String message) {
        log(message);
    }

    /**
     * Static accessors that let the anonymous show listener read the fields set by cache.
     */
    public static String getSpot(UnityVideoAd ad){
        return ad.spot;
    }

    public static String getPlacementId(UnityVideoAd ad){
        return ad.placementId;
    }
}
