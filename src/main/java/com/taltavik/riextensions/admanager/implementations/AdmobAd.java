/*
 * Works in two stages. cache waits up to its timeout for AdmobInitHelper to report initialised,
 * then starts the load and polls every 500 ms until a load callback or cancel clears loading. show
 * installs the full-screen callback and registers the ad with UnityAdsAdapter. Every end path goes
 * through finishAd, which unregisters the ad, drops the loaded interstitial and, unless cancelled,
 * releases AdManager's show state.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.github.anrwatchdog.EventLogger;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.riextensions.admanager.implementations.utils.UnityAdsAdapter;
import com.taltavik.riextensions.utilities.Utility;

/**
 * AdMob interstitial. cache() blocks the download thread until the SDK has initialised and the
 * load has answered (the load itself is started on the UI thread), so it must not run on the UI
 * thread. While shown it is the AdMob receiver of UnityAdsAdapter, so a Unity-mediated fill closes
 * it too.
 */
public class AdmobAd extends Ad {

    public InterstitialAd interstitialAd;
    /**
     * These volatile flags are written by SDK callbacks on the UI thread and by cancel, and polled
     * by the download thread.
     */
    public volatile boolean loading;
    public volatile boolean loadFailed;
    public volatile boolean shown;
    public volatile boolean cancelled;
    /**
     * Kept from cache. show logs this value, not its own argument.
     */
    public String spot;

    public static void init() {
        log("admob ad init");
        AdmobInitHelper.initialize();
    }

    public static void log(String msg) {
        Debug.log("AdmobAd>>> " + msg);
    }

    @Override
    public boolean cache(final String spot, final String adUnitId) {
        this.spot = spot;
        AdmobInitHelper.initialize();
        // Waits at least 10 seconds, otherwise three less than the waterfall timeout: 20 seconds
        // gives 17 000 ms, and 8 seconds gives 10 000 ms.
        long timeout = Math.max(10, loadTimeoutSeconds - 3) * 1000L;
        long waited = 0;
        // waited counts sleeps, not real time, so the actual wait can run somewhat longer than the
        // timeout.
        while (!AdmobInitHelper.initialized && waited < timeout && !cancelled) {
            Utility.sleepMillis(500);
            waited += 500;
        }
        // A wait that ends without init fails here, before onCacheStarted, so no new start time is
        // stamped for it.
        if (!AdmobInitHelper.initialized) {
            setFailureReason("InitTimedOut");
            return false;
        }
        onCacheStarted();
        // Both flags are set before the runnable is posted, so the poll below cannot see values
        // left from a previous load or slip through before the callback.
        loading = true;
        loadFailed = false;
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                InterstitialAd.load((Context) ExtensionManager.activityContext, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        EventLogger.log("RI_AdmobAd_onAdLoaded_" + spot);
                        // The ad is stored before loading is cleared, because the polling thread
                        // reads interstitialAd as soon as it sees loading false.
                        interstitialAd = ad;
                        // The response id feeds click events. mediationNetwork becomes the adapter
                        // class name the SDK reports.
                        responseId = ad.getResponseInfo().getResponseId();
                        mediationNetwork = ad.getResponseInfo().getMediationAdapterClassName();
                        onCacheSucceeded();
                        loading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        EventLogger.log("RI_AdmobAd_onAdFailedToLoad_" + spot);
                        // setFailureReason also fixes the load time at this moment.
                        setErrorCode(error.getCode());
                        setFailureReason(error.getMessage());
                        loadFailed = true;
                        loading = false;
                    }
                });
            }
        });
        // There is no timeout here: the loop ends only through a load callback or cancel.
        while (loading && !cancelled) {
            Utility.sleepMillis(500);
        }
        // Success needs a stored ad and no cancel. A cancel that arrives after onAdLoaded still
        // makes this false.
        return !loadFailed && !cancelled && interstitialAd != null;
    }

    @Override
    public void show(String spot) {
        // Reset so that isReady waits for this show's open callback.
        shown = false;
        // Registered before showing. finishAd later clears the slot only if it still holds this
        // instance.
        UnityAdsAdapter.admobAd = this;
        EventLogger.log("RI_AdmobAd_showAd_" + this.spot);
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                onAdOpened();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                // A failed show ends like a close, so the show state is freed even though nothing
                // appeared. isReady then returns false after its wait.
                setFailureReason(error.getMessage());
                finishAd();
            }

            @Override
            public void onAdClicked() {
                // Clicks report this instance's spot, the network name set by AdManager and the
                // stored response id.
                AdManager.sendAdClickedEvent(AdManager.interstitialClickedEvent, adNetwork, AdmobAd.this.spot, adUnitId, responseId);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                onAdClosed();
            }
        });
        interstitialAd.show((Activity) ExtensionManager.activityContext);
    }

    public void onAdOpened() {
        log("admob ad shown");
        shown = true;
        AdManager.onAdInteraction();
    }

    public void onAdClosed() {
        log("admob ad closed");
        finishAd();
    }

    public final void finishAd() {
        // Another ad may already hold the adapter slot, so only this ad's own entry is cleared.
        if (UnityAdsAdapter.admobAd == this) UnityAdsAdapter.admobAd = null;
        interstitialAd = null;
        // A cancelled ad leaves AdManager's show state alone.
        if (!cancelled) AdManager.resetShowState();
    }

    @Override
    public void cancel() {
        EventLogger.log("RI_AdmobAd_cancelAd_" + spot);
        cancelled = true;
        // Setting loadFailed and clearing loading end the wait loops in cache and make it return
        // false.
        loadFailed = true;
        loading = false;
    }

    /**
     * Waits up to 6 seconds for the ad to come on screen after show().
     */
    @Override
    public boolean isReady() {
        // Twelve polls of 500 ms, ending early once onAdOpened sets shown.
        for (int i = 0; i < 12 && !shown; i++) {
            Utility.sleepMillis(500);
        }
        return shown;
    }
}
