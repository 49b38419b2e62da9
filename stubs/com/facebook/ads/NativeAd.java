// Stand-in for Audience Network's native ad: it loads at once (media, then loaded) with no
// creative text; a click on a registered view reports onAdClicked.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
    private NativeAdListener listener;

    /**
     * The context and placement id are ignored; no placement is ever checked.
     */
    public NativeAd(Context context, String placementId) {
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        listener = config.listener;
        if (listener != null) {
            listener.onMediaDownloaded(this);
            listener.onAdLoaded(this);
        }
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdvertiserName() {
        return null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
        for (View v : clickableViews) {
            v.setOnClickListener(clicked -> {
                if (listener != null) listener.onAdClicked(this);
            });
        }
        // The impression is reported as soon as views are registered, while Audience Network
        // reports it once the ad is actually seen on screen.
        if (listener != null) listener.onLoggingImpression(this);
    }

    public static final class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        NativeAdLoadConfigBuilder() {
        }

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static final class NativeLoadAdConfig {
        final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
