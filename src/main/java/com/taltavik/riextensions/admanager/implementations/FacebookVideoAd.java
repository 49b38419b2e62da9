/*
 * Loads and shows like FacebookAd, with one RewardedVideoAdListener attached at load time that
 * handles the load result, impression, completion and close. Here the impression, not a display
 * callback, marks the video shown and mutes audio. Completion grants the reward through VideoAd.
 * Close unmutes and ends through finishAd, which destroys the video and releases the show state
 * unless cancelled.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.github.anrwatchdog.EventLogger;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Audience Network rewarded video; the game's audio is muted while it plays, and a video watched
 * to the end earns the reward.
 */
public class FacebookVideoAd extends VideoAd {

    public RewardedVideoAd rewardedVideoAd;
    /**
     * Volatile because the UI-thread listener and cancel write them while the download thread
     * polls them.
     */
    public volatile boolean loading;
    public volatile boolean loadFailed;
    public volatile boolean shown;
    public volatile boolean cancelled;
    public String spot;

    public static void init() {
        log("facebook video ad init");
        AudienceNetworkInitializeHelper.initialize();
    }

    public static void log(String msg) {
        Debug.log("FacebookVideoAd>>> " + msg);
    }

    @Override
    public boolean cache(final String spot, final String placementId) {
        this.spot = spot;
        // The start is stamped before posting, so the load time also covers the hop to the UI
        // thread.
        onCacheStarted();
        loading = true;
        loadFailed = false;
        // Set directly, with nothing read from a response.
        mediationNetwork = "facebook";
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                // rewardedVideoAd stays null until this runnable has run, which is why finishAd
                // checks it.
                rewardedVideoAd = new RewardedVideoAd((Context) ExtensionManager.activityContext, placementId);
                rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoCompleted() {
                        // Completion alone grants the reward. Closing before it never calls
                        // onRewardEarned.
                        onRewardEarned();
                    }

                    @Override
                    public void onRewardedVideoClosed() {
                        // Unmutes before ending the show, undoing the mute done at the impression.
                        AdManager.unmuteAudio((Context) ExtensionManager.activityContext);
                        finishAd();
                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, AdError adError) {
                        EventLogger.log("RI_FacebookVideoAd_onError_" + spot);
                        // The error message also fixes the load time.
                        setFailureReason(adError.getErrorMessage());
                        loadFailed = true;
                        loading = false;
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        EventLogger.log("RI_FacebookVideoAd_onAdLoaded_" + spot);
                        // Clears loading only after the time is recorded, so cache returns with
                        // cacheTimeInSec already set.
                        onCacheSucceeded();
                        loading = false;
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {
                        // Clicks report responseId as it stands, since this listener never sets
                        // it.
                        AdManager.sendAdClickedEvent(AdManager.rewardedClickedEvent, adNetwork, FacebookVideoAd.this.spot, adUnitId, responseId);
                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {
                        // The impression is the shown signal, so isReady succeeds only once it is
                        // logged. The mute starts here as well.
                        shown = true;
                        AdManager.muteAudio((Context) ExtensionManager.activityContext);
                        AdManager.onAdInteraction();
                    }
                }).build());
            }
        });
        while (loading && !cancelled) {
            Utility.sleepMillis(500);
        }
        // A cleared loading with no error and no cancel counts as loaded.
        return !loadFailed && !cancelled;
    }

    @Override
    public void show(String spot) {
        shown = false;
        EventLogger.log("RI_FacebookVideoAd_showAd_" + this.spot);
        // A refused show ends at once through finishAd, without unmuting, because no impression
        // has muted the audio yet.
        if (!rewardedVideoAd.show()) finishAd();
    }

    public final void finishAd() {
        if (rewardedVideoAd != null) rewardedVideoAd.destroy();
        // A cancelled video keeps AdManager's show state unreleased.
        if (!cancelled) AdManager.resetShowState();
    }

    @Override
    public void cancel() {
        cancelled = true;
        // Clearing loading and marking failure end the wait in cache with a false result.
        loadFailed = true;
        loading = false;
    }

    @Override
    public boolean isReady() {
        // Up to 12 polls of 500 ms for the impression to set shown.
        for (int i = 0; i < 12 && !shown; i++) {
            Utility.sleepMillis(500);
        }
        return shown;
    }
}
