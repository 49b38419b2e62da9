// Stand-in for Unity Ads: initialization completes and every placement loads at once; a shown ad
// starts and then completes as watched, so the game's reward code runs.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

public final class UnityAds {
    private UnityAds() {
    }

    /**
     * Listeners run before each method returns, and gameId and testMode are ignored; the real SDK
     * calls back later.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        if (listener != null) listener.onInitializationComplete();
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        if (listener != null) listener.onUnityAdsAdLoaded(placementId);
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        if (listener == null) return;
        listener.onUnityAdsShowStart(placementId);
        listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
    }

    public enum UnityAdsInitializationError {
    }

    public enum UnityAdsLoadError {
    }

    public enum UnityAdsShowError {
    }

    public enum UnityAdsShowCompletionState {
        SKIPPED,
        COMPLETED
    }

    /** Finish states of the older IUnityAdsListener callbacks. */
    public enum FinishState {
        COMPLETED
    }

    /** Errors of the older IUnityAdsListener callbacks. */
    public enum UnityAdsError {
    }
}
