/*
 * Adds only the rewardEarned flag, which is set when the video finishes and never cleared in this
 * class. The ad then passes itself to AdManager.notifyAdLoaded.
 */
package com.taltavik.riextensions.admanager;

/**
 * A rewarded video ad: besides the interstitial life of an Ad it earns the player a reward when
 * watched to the end, which AdManager hands to the game's listener.
 */
public abstract class VideoAd extends Ad {
    public boolean rewardEarned;

    /** The video was watched to the end. */
    public void onRewardEarned() {
        rewardEarned = true;
        AdManager.notifyAdLoaded(this);
    }
}
