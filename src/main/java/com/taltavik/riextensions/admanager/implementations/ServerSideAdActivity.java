/*
 * Builds its whole screen in code from the launch intent's extras and the bitmap ServersideAd has
 * cached. It then tells AdManager the ad is shown and arms the auto-close timer. Every way out
 * goes through closeAd, which runs once, drops pending timer callbacks and finishes. The show
 * state is released only in onDestroy, so it follows the activity's real end.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Shows the image of a server side (house) ad full screen with a close button. A tap on the image
 * opens the ad's click URL; the ad closes by the button, by back, or after "timer" seconds. On
 * close AdManager's show state is released.
 */
public class ServerSideAdActivity extends Activity {

    public String clickUrl;
    public String spot;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clickUrl = getIntent().getStringExtra("clickUrl");
        spot = getIntent().getStringExtra("spot");
        // With no timer extra, the default of 99999 seconds means the auto-close hardly ever fires
        // before the user closes the ad.
        int timer = getIntent().getIntExtra("timer", 99999);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // With no cached bitmap, the image stays empty over the black background, yet the ad is
        // still reported as shown.
        if (ServersideAd.cachedBitmap != null) image.setImageBitmap(ServersideAd.cachedBitmap);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClicked();
            }
        });
        root.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        Button close = new Button(this);
        close.setText("X");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        // The close button sits at the top end corner, drawn over the full-size image.
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setContentView(root);
        // Reported as soon as the content is set, before the timer is armed.
        AdManager.notifyAdShown();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeAd();
            }
        }, timer * 1000L);
    }

    public final void onAdClicked() {
        // Without a click URL a tap does nothing and no event is sent.
        if (clickUrl == null) return;
        DictionaryKeyValue<String, Object> params = new DictionaryKeyValue<>();
        params.put("spot", spot == null ? "NA" : spot);
        params.put("clickUrl", clickUrl);
        com.taltavik.riextensions.analytics.AnalyticsManager.logEvent("ri_serverside_ad_clicked", params, false);
        // The event is logged before the URL opens. The ad itself stays on screen.
        Utility.openStoreUrl(clickUrl);
    }

    public final void closeAd() {
        // The closed flag lets close run only once, although the timer, the button and back can
        // all call it.
        if (closed) return;
        closed = true;
        // Removing callbacks stops a pending timer from firing after the close.
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Routed through closeAd so that the timer is cancelled too.
        closeAd();
    }

    @Override
    protected void onDestroy() {
        // Cleared again here because the activity can be destroyed without closeAd, for example by
        // the system.
        handler.removeCallbacksAndMessages(null);
        // The release happens here, not in closeAd, so it also runs when the activity ends by any
        // other path.
        AdManager.resetShowState();
        super.onDestroy();
    }
}
