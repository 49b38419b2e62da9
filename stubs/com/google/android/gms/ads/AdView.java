// Stand-in for AdMob's banner view: an empty view whose ad loads at once (onAdLoaded).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.width < 0 ? LayoutParams.MATCH_PARENT : (int) (adSize.width * density);
        // The caller's layout params are replaced with the ad size in pixels, which AdMob's view
        // does not do; for example, 320x50 dp at density 2 gives 640x100.
        setLayoutParams(new LayoutParams(width, (int) (adSize.height * density)));
        if (adListener != null) adListener.onAdLoaded();
    }
}
