/*
 * Runs a Unity Ads placement as an interstitial whose cache call blocks until loading ends. cache
 * waits in 500 ms steps for UnityInitHelper to report initialization, starts UnityAds.load with
 * the requested size as placement id, and then polls isLoading until a load callback or cancel
 * clears it, returning false when loadFailed is set. The static forward and notify helpers pass
 * SDK callbacks to the private handlers. show plays the stored placement; its callbacks set the
 * shared adShown flag, report clicks to AdManager and, on close, reset AdManager's show state
 * unless the ad was cancelled.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.github.anrwatchdog.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.UnityInitHelper;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

public class UnityAd extends Ad implements LifeCycleEventListener{

    /**
     * Wait flag for cache; onAdLoaded, onAdFailedToLoad or cancel clears it.
     */
    public boolean isLoading = false;
    public boolean loadFailed = false;

    public String spot;
    public String placementId = null;
    /**
     * Static, so one flag covers all instances; init and show clear it, show start sets it, and
     * isReady returns it.
     */
    public static boolean adShown;
    /**
     * Stops finishAd from resetting AdManager's show state.
     */
    public boolean cancelled = false;

    public static void log(String msg) {
     Debug.log("UnityAdInterstitial>>> " + msg);
    }

    /**
     * Clears adShown and resets UnityInitHelper.
     */
    public static void init(){
        log("unity ad init");
        adShown = false;
        UnityInitHelper.reset();
    }

    private void onAdLoaded() {
        EventLogger.log("RI_UnityAd_onAdLoaded1_"+spot);
        UnityAd.log("unity ad loaded");
        isLoading = false;
        loadFailed = false;
    }

    private void onAdShown() {
        UnityAd.log("unity ad shown");
        adShown = true;
        notifyAdShown();
    }

    private void onAdClosed() {
        UnityAd.log("unity ad closed");
        this.finishAd();
    }

    private void onAdFailedToLoad() {
        EventLogger.log("RI_UnityAd_onAdFailedToLoad1_"+spot);
        isLoading = false;
        loadFailed = true;
    }

    /**
     * The requestedSize argument is used as the Unity placement id for both load and show.
     */
    @Override
    public boolean cache(String spot, final String requestedSize) {
        isLoading = true;
        this.spot = spot;
        // Fails before any init attempt when no SDK key is configured.
        if (ExtensionManager.idsDict.get("unity_key") == null) {
            log("unity_key not found");
            return false;
        }
        log("Unity about to cache "+spot);
        try {
            UnityInitHelper.initialize();
        }
        catch (Exception e) {
            // An init exception only marks the load as failed; the wait below still runs and
            // decides the result.
            onAdFailedToLoad();
        }

        // Waits loadTimeoutSeconds minus 3, never under 10 seconds; e.g. 30 gives 27 s, or 54
        // polls of 500 ms, and 8 gives 10 s.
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
        placementId = requestedSize;
        // The SDK's load callbacks end the wait below through onAdLoaded or onAdFailedToLoad.
        UnityAds.load(requestedSize, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                onCacheSucceeded();
                notifyLoaded(UnityAd.this);
            }

            @Override
            public void onUnityAdsFailedToLoad(final String placementId, UnityAds.UnityAdsLoadError error, final String message) {
                // The load error's enum ordinal is stored as the error code.
                forwardProgress(UnityAd.this,error.ordinal());
                forwardError(UnityAd.this,message);
                UnityAd.log("onAdFailedToLoad: " + message);
                forwardLoadFailed(UnityAd.this);
            }
        });

        // This loop has no timeout of its own; only a load callback or cancel ends it.
        while (isLoading) {
            int delta = 500;
            Utility.sleepMillis(delta);
        }

        if (loadFailed) {
            UnityAd.log("Returning false " + spot);
            return false;
        }

        UnityAd.log("Returning True " + spot);
        return true;
    }

    @Override
    public synchronized void cancel() {
        EventLogger.log("RI_UnityAd_cancelAd_"+spot);
        cancelled = true;
        isLoading = false;
        loadFailed = true;
    }

    @Override
    public boolean isReady() {
        //if the ad was loaded but shown is not called within 6 seconds celeberate no fill.
        Utility.sleepMillis(6000);
        // adShown is static, so a show start from any UnityAd instance counts here.
        return adShown;

    }

    @Override
    public void onPause(Object obj) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {}

    @Override
    public void onResume(Object obj) {}

    @Override
    public void onDestroy(Object obj) {}

    @Override
    public void onFocusChanged(boolean hasFocus, String state) {}

    @Override
    public void onRestart(Object obj) {}

    /**
     * Plays the placementId saved by cache; the spot argument is not used.
     */
    @Override
    public void show(String spot) {
        adShown = false;
        EventLogger.log("RI_UnityAd_showAd_"+this.spot);
        UnityAds.show((Activity) ExtensionManager.activityContext, placementId, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(final String placementId, UnityAds.UnityAdsShowError error, final String message) {
                // A show failure goes through the load-failure handler, which marks loadFailed and
                // does not close the ad.
                forwardLoadFailed(UnityAd.this);
            }

            @Override
            public void onUnityAdsShowStart(final String placementId) {
                forwardShown(UnityAd.this);
            }

            @Override
            public void onUnityAdsShowClick(final String placementId) {
                notifyClick(UnityAd.this);

            }

            @Override
            public void onUnityAdsShowComplete(final String placementId, final UnityAds.UnityAdsShowCompletionState state) {
                // Completion in any state is treated as a close.
                notifyClosed(UnityAd.this);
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
     * Removes this ad from the lifecycle listeners if that list exists.
     */
    public void finishAd() {
        ArrayList list = ExtensionManager.lifeCycleListeners;
        if (list != null) {
            list.remove(this);
        }
        if (!cancelled) {
            EventLogger.log("RI_UnityAd_returnFromAd_"+spot);
            AdManager.resetShowState();
        }
    }

    /**
     * The int ordinal passed in is widened to float here.
     */
    public static void forwardProgress(UnityAd unityAd, float progress) {
        unityAd.setErrorCode(progress);
    }

    public static void forwardError(UnityAd unityAd, String message) {
        unityAd.setFailureReason(message);
    }

    public static void notifyLoaded(UnityAd ad) {ad.onAdLoaded();}

    public static void forwardLoadFailed(UnityAd ad) {ad.onAdFailedToLoad();}

    public static void forwardShown(UnityAd ad) {ad.onAdShown();}

    public static void notifyClick(UnityAd ad) {ad.reportClick();}

    public static void notifyClosed(UnityAd ad) {ad.onAdClosed();}

    /**
     * Reports the click under the interstitial click event, with the network and response id from
     * the base class.
     */
    public final void reportClick() {
        String adType = AdManager.interstitialClickedEvent;
        AdManager.sendAdClickedEvent(adType, adNetwork, spot, placementId,responseId);
    }


}
