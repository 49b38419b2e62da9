/*
 * Gives every ad callback an empty default so a listener overrides only the ones it uses. Both
 * failure reports fall through to onAdFailed, and the reward report fans out to four reward names.
 */
package com.taltavik.newgameproject.menu;

/**
 * Listener that Game.showRewardedAd keeps until the rewarded video pays out. Game reports the
 * payout through onAdRewardReady and the failures through onNoInternet and onNoVideoAvailable;
 * listeners override the callbacks below that they care about.
 */
public interface AdEventListener {
    default void onAdShown() {
    }

    default void onAdClosed() {
    }

    default void onAdDismissed() {
    }

    default void onAdFailed() {
    }

    /**
     * The reward callbacks. Listeners name theirs in one of these forms, and onAdRewardReady
     * reaches each of them, so a listener overrides exactly one.
     */
    default void onRewardEarned() {
    }

    default void onRewarded() {
    }

    default void onAdRewarded() {
    }

    default void onRewardedVideoCompleted() {
    }

    /**
     * Called by Game once the rewarded video has granted its reward.
     */
    default void onAdRewardReady() {
        // All four are called in this order every time, so a listener that overrides two of them
        // is rewarded twice.
        onRewardEarned();
        onRewarded();
        onAdRewarded();
        onRewardedVideoCompleted();
    }

    /**
     * No network, so no ad was requested.
     */
    default void onNoInternet() {
        // A listener that overrides onNoInternet or onNoVideoAvailable replaces this call, so its
        // onAdFailed no longer runs for that case.
        onAdFailed();
    }

    /**
     * Neither video slot had an ad loaded.
     */
    default void onNoVideoAvailable() {
        onAdFailed();
    }
}
