// Stand-in for Audience Network's rewarded video: it loads at once; when shown it reports an
// impression, completed (watched to the end) and closed.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    /**
     * The context and placement id are ignored.
     */
    public RewardedVideoAd(Context context, String placementId) {
    }

    public RewardedVideoLoadAdConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoLoadAdConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.listener;
        loaded = true;
        if (listener != null) listener.onAdLoaded(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        // All three callbacks run inside show, before it returns true; Audience Network reports
        // them later, as the video plays and is closed.
        if (listener != null) {
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        }
        return true;
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }

    public static final class RewardedVideoLoadAdConfigBuilder {
        private RewardedVideoAdListener listener;

        RewardedVideoLoadAdConfigBuilder() {
        }

        public RewardedVideoLoadAdConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener);
        }
    }

    public static final class RewardedVideoLoadAdConfig {
        final RewardedVideoAdListener listener;

        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }
}
