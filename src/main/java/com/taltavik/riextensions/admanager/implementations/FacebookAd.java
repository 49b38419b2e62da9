/*
 * Unlike the AdMob classes, cache stamps the start and posts the load at once, with no wait on
 * AudienceNetworkInitializeHelper. One listener, attached at load time, serves both load and show:
 * onError and onAdLoaded end the load wait, and displayed and dismissed drive the show. finishAd
 * destroys the ad and releases the show state unless cancelled.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.anrwatchdog.EventLogger;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Audience Network interstitial; cache() blocks the download thread until the load answers.
 */
public class FacebookAd extends Ad {

    public InterstitialAd interstitialAd;
    /**
     * Set from the SDK listener on the UI thread and polled by the download thread.
     */
    public volatile boolean loading;
    public volatile boolean loadFailed;
    public volatile boolean shown;
    public volatile boolean cancelled;
    public String spot;

    public static void init() {
        log("facebook ad init");
        AudienceNetworkInitializeHelper.initialize();
    }

    public static void log(String msg) {
        Debug.log("FacebookAd>>> " + msg);
    }

    @Override
    public boolean cache(final String spot, final String placementId) {
        this.spot = spot;
        onCacheStarted();
        loading = true;
        loadFailed = false;
        // Set to "facebook" directly rather than read from a response.
        mediationNetwork = "facebook";
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                // Created inside the runnable on the UI thread, so interstitialAd is null until
                // the runnable runs.
                interstitialAd = new InterstitialAd((Context) ExtensionManager.activityContext, placementId);
                interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                        // The display callback is the only success signal that isReady reads.
                        shown = true;
                        AdManager.onAdInteraction();
                    }

                    @Override
                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        // Dismissal ends the show through finishAd.
                        finishAd();
                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, AdError adError) {
                        EventLogger.log("RI_FacebookAd_onError_" + spot);
                        // setFailureReason also stamps the load time up to this error.
                        setFailureReason(adError.getErrorMessage());
                        loadFailed = true;
                        loading = false;
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        EventLogger.log("RI_FacebookAd_onAdLoaded_" + spot);
                        // Clicks report responseId as it stands, because this listener never sets
                        // it.
                        onCacheSucceeded();
                        loading = false;
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {
                        AdManager.sendAdClickedEvent(AdManager.interstitialClickedEvent, adNetwork, FacebookAd.this.spot, adUnitId, responseId);
                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {
                        // Impressions are only logged.
                        log("impression " + FacebookAd.this.spot);
                    }
                }).build());
            }
        });
        while (loading && !cancelled) {
            Utility.sleepMillis(500);
        }
        // There is no null check on the ad here: loading cleared without a failure and without a
        // cancel counts as loaded.
        return !loadFailed && !cancelled;
    }

    @Override
    public void show(String spot) {
        shown = false;
        EventLogger.log("RI_FacebookAd_showAd_" + this.spot);
        // When the SDK's show() returns false, the ad ends at once so that the show state is
        // freed.
        if (!interstitialAd.show()) finishAd();
    }

    public final void finishAd() {
        // Guarded in case the ad was never created.
        if (interstitialAd != null) interstitialAd.destroy();
        if (!cancelled) AdManager.resetShowState();
    }

    @Override
    public void cancel() {
        // Ends the load wait and makes cache fail. The ad itself is not destroyed here.
        cancelled = true;
        loadFailed = true;
        loading = false;
    }

    @Override
    public boolean isReady() {
        // Waits up to 6 seconds for onInterstitialDisplayed to set shown.
        for (int i = 0; i < 12 && !shown; i++) {
            Utility.sleepMillis(500);
        }
        return shown;
    }
}
