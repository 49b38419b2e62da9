/*
 * Uses the same two-stage load as the interstitial, but keeps a RewardedAd and registers in
 * UnityAdsAdapter's video slot. Opening mutes the game's audio and closing unmutes it, both
 * through the activity context. The reward listener given to show calls VideoAd's onRewardEarned.
 * Every end path funnels into finishAd, which frees the adapter slot, drops the ad and, unless
 * cancelled, releases AdManager's show state.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.github.anrwatchdog.EventLogger;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.riextensions.admanager.implementations.utils.UnityAdsAdapter;
import com.taltavik.riextensions.utilities.Utility;

/**
 * AdMob rewarded video. Loads like AdmobAd; the game's audio is muted while the video plays, and
 * a video watched to the end earns the reward.
 */
public class AdmobVideoAd extends VideoAd {

    public RewardedAd rewardedAd;
    /**
     * Written from the UI thread and by cancel, and polled by the download thread, so they are
     * volatile.
     */
    public volatile boolean loading;
    public volatile boolean loadFailed;
    public volatile boolean shown;
    public volatile boolean cancelled;
    public String spot;

    public static void init() {
        log("admob video ad init");
        AdmobInitHelper.initialize();
    }

    public static void log(String msg) {
        Debug.log("AdmobVideoAd>>> " + msg);
    }

    @Override
    public boolean cache(final String spot, final String adUnitId) {
        this.spot = spot;
        AdmobInitHelper.initialize();
        // A 30-second network timeout waits 27 000 ms for init. Anything up to 13 seconds waits
        // the 10-second floor.
        long timeout = Math.max(10, loadTimeoutSeconds - 3) * 1000L;
        long waited = 0;
        // A cancel ends this wait early as well.
        while (!AdmobInitHelper.initialized && waited < timeout && !cancelled) {
            Utility.sleepMillis(500);
            waited += 500;
        }
        // Only init is checked here. If init finished during a cancel, the load is still posted
        // and the cancel is noticed by the poll below.
        if (!AdmobInitHelper.initialized) {
            setFailureReason("InitTimedOut");
            return false;
        }
        onCacheStarted();
        // loading is raised before posting so the poll waits for a callback instead of passing
        // straight through.
        loading = true;
        loadFailed = false;
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                RewardedAd.load((Context) ExtensionManager.activityContext, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        EventLogger.log("RI_AdmobVideoAd_onAdLoaded_" + spot);
                        // Stored before loading is cleared, because the polling thread checks
                        // rewardedAd right after it sees loading false.
                        rewardedAd = ad;
                        responseId = ad.getResponseInfo().getResponseId();
                        mediationNetwork = ad.getResponseInfo().getMediationAdapterClassName();
                        onCacheSucceeded();
                        loading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        EventLogger.log("RI_AdmobVideoAd_onAdFailedToLoad_" + spot);
                        // The SDK's int code passes through setErrorCode's float parameter and is
                        // reported as the same whole number.
                        setErrorCode(error.getCode());
                        setFailureReason(error.getMessage());
                        loadFailed = true;
                        loading = false;
                    }
                });
            }
        });
        // Nothing bounds this wait except a load callback or cancel.
        while (loading && !cancelled) {
            Utility.sleepMillis(500);
        }
        // A cancel after the ad loaded still counts as a failure.
        return !loadFailed && !cancelled && rewardedAd != null;
    }

    @Override
    public void show(String spot) {
        // Cleared so that isReady waits for this show's open callback.
        shown = false;
        // Claims the video slot before showing, and finishAd releases it only if it is still this
        // instance.
        UnityAdsAdapter.admobVideoAd = this;
        EventLogger.log("RI_AdmobVideoAd_showAd_" + this.spot);
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                onAdOpened();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                // A video that cannot be shown was never muted, so finishAd is called directly
                // without unmuting.
                setFailureReason(error.getMessage());
                finishAd();
            }

            @Override
            public void onAdClicked() {
                // Rewarded clicks go under rewardedClickedEvent with this instance's spot and
                // response id.
                AdManager.sendAdClickedEvent(AdManager.rewardedClickedEvent, adNetwork, AdmobVideoAd.this.spot, adUnitId, responseId);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                onAdClosed();
            }
        });
        // The reward callback is separate from the content callback. A video closed early never
        // fires it, so no reward is earned.
        rewardedAd.show((Activity) ExtensionManager.activityContext, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem reward) {
                onRewardEarned();
            }
        });
    }

    public void onAdOpened() {
        log("admob video ad shown");
        shown = true;
        // Muted only once the video is really on screen, and unmuted again in onAdClosed.
        AdManager.muteAudio((Context) ExtensionManager.activityContext);
        AdManager.onAdInteraction();
    }

    public void onAdClosed() {
        log("admob video ad closed");
        AdManager.unmuteAudio((Context) ExtensionManager.activityContext);
        finishAd();
    }

    public final void finishAd() {
        // Only this instance's own adapter entry is cleared.
        if (UnityAdsAdapter.admobVideoAd == this) UnityAdsAdapter.admobVideoAd = null;
        rewardedAd = null;
        // A cancelled video does not release AdManager's show state.
        if (!cancelled) AdManager.resetShowState();
    }

    @Override
    public void cancel() {
        EventLogger.log("RI_AdmobVideoAd_cancelAd_" + spot);
        cancelled = true;
        // Stops the load wait and forces cache to return false.
        loadFailed = true;
        loading = false;
    }

    @Override
    public boolean isReady() {
        // The same 6-second wait as the interstitial: 12 sleeps of 500 ms unless shown becomes
        // true first.
        for (int i = 0; i < 12 && !shown; i++) {
            Utility.sleepMillis(500);
        }
        return shown;
    }
}
