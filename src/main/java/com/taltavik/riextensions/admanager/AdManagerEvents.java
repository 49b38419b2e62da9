/*
 * The game implements these callbacks. Only download events name a spot, while show, click, close,
 * skip and reward events carry nothing and refer to the ad on screen.
 */
package com.taltavik.riextensions.admanager;

/**
 * What the game hears from AdManager: ad downloads finished or failed (by spot), an ad shown,
 * clicked or closed, a video skipped or watched to the end (reward), and alerts to show.
 */
public interface AdManagerEvents {
    void onAdDownloadEvent(String spot);

    void onAdDownloadFailed(String spot);

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onVideoSkipped();

    void onRewardGranted();

    void onAdAlert(String title, String message);
}
