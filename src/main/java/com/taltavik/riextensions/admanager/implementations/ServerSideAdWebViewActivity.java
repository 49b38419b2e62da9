/*
 * Builds the whole screen in code: a black FrameLayout holding a full-size WebView and an "X"
 * button pinned top right. The "url" extra is loaded as a local file when a file exists at that
 * path, and as a web address otherwise. A main-thread Handler closes the activity after the
 * "timer" extra in seconds. onDestroy cancels that close, destroys the WebView and, only when an
 * ad was on show at creation, releases AdManager's show state.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdInterface;

import java.io.File;

/**
 * Shows a web page full screen with a close button: the HTML of a server side (house) ad kept in
 * the app's files, or a URL a promo asked to open in a web view. The page can call the promo
 * JavaScript interface ("Android"). It closes by the button, by back, or after "timer" seconds;
 * when it was an ad on show, AdManager's show state is released.
 */
public class ServerSideAdWebViewActivity extends Activity {

    public WebView webView;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean wasShowingAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        int timer = getIntent().getIntExtra("timer", 99999);
        // Read once at creation, so onDestroy releases the show state only for an activity that
        // was opened while an ad was showing, even if the state changes meanwhile.
        wasShowingAd = AdManager.adState == AdManager.AdStates.showing;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new PromoAdInterface(), "Android");
        if (url != null) {
            File local = new File(url);
            webView.loadUrl(local.exists() ? "file://" + local.getAbsolutePath() : url);
        }
        root.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        Button close = new Button(this);
        close.setText("X");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setContentView(root);
        // Called only in the ad case, and only after the content view has been set.
        if (wasShowingAd) AdManager.notifyAdShown();
        // The 1000L multiplier makes the delay a long, so a large timer cannot overflow int. With
        // no extra, the default of 99999 seconds keeps the page up for over a day.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, timer * 1000L);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; it closes the activity only when there is no history
        // left.
        if (webView != null && webView.canGoBack()) webView.goBack();
        else finish();
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks stops the pending timed close from calling finish on an activity
        // that is already destroyed.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) webView.destroy();
        if (wasShowingAd) AdManager.resetShowState();
        super.onDestroy();
    }
}
