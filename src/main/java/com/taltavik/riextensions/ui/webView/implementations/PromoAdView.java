/*
 * Holds one full-screen WebView promo ad, shared through the static instance, and moves it through
 * State. ensureInstance creates it as INITIALIZED and registers it for lifecycle events. loadAd
 * inflates the layout and loads either a downloaded local file or the URL (LOADED). showAd or
 * resize attach rootLayout to ExtensionManager.appObject (SHOWING), hide and show toggle
 * visibility (HIDDEN or SHOWING), and dismiss or resize remove and destroy it (DISMISSED). The
 * page talks back through PromoAdInterface and PromoAdWebClient. appObject is cast to
 * RelativeLayout and activityContext to Context, so both must be set before loading or showing.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.admanager.promoanims.PromoSpot;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.File;

public class PromoAdView implements LifeCycleEventListener {
    /**
     * Shared singleton used by PromoAdInterface.closeAd and by resize. It stays null until
     * ensureInstance or init runs.
     */
    public static PromoAdView instance;

    public static RelativeLayout getRootLayout(PromoAdView instance) {
        return instance.rootLayout;
    }

    public enum State {
        INITIALIZED, SHOWING, HIDDEN, DISMISSED, LOADED
    }

    public static WebView getWebView(PromoAdView instance) {
        return instance.webView;
    }

    /**
     * Full-screen size captured once from the screen dimensions at construction. setPosition
     * re-applies it to rootLayout.
     */
    public final RelativeLayout.LayoutParams layoutParams;
    public RelativeLayout rootLayout;

    public static void releaseView(PromoAdView instance) {
        instance.releaseWebView();
    }

    public static RelativeLayout setAdLayout(PromoAdView instance, RelativeLayout adLayout) {
        instance.adLayout = adLayout;
        return instance.adLayout;
    }

    public RelativeLayout adLayout;

    public WebView webView;
    public boolean isAdVisible = false;
    /**
     * Most transitions are guarded on this value, so calls made out of order, such as showAd
     * before loadAd, are ignored.
     */
    public State state;

    public PromoAdView() {
        layoutParams = new RelativeLayout.LayoutParams(Utility.getScreenWidth(), Utility.getScreenHeight());
        logMessage("Promo Ad initialized");
    }

    public String url;

    private void logMessage(String message) {
        Debug.log("<<PromoAdView>> " + message);
    }

    public static void ensureInstance() {
        if (instance == null) {
            instance = new PromoAdView();
            // Registering for lifecycle events lets onPause, onResume and onDestroy pause, resume
            // or release the WebView.
            ExtensionManager.lifeCycleListeners.add(instance);
            instance.state = State.INITIALIZED;
        }
    }

    @Override
    public void onCreate(Object o) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume(Object target) {
        WebView webView = this.webView;
        if (webView != null) {
            webView.onResume();
            // Media playback without a user gesture is re-enabled on every resume, matching the
            // setting made in loadAd.
            this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
    }

    @Override
    public void onSizeChanged(int width, int height, Object target) {

    }

    @Override
    public void onPause(Object target) {
        WebView webView = this.webView;
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onUserStateChanged(boolean active, String userID) {

    }

    @Override
    public void onDestroy(Object source) {
        releaseWebView();
    }

    public void showAd() {
        // Requires a completed loadAd. After dismiss, adLayout is null, so the ad cannot be shown
        // again until it is reloaded.
        if (rootLayout != null && adLayout != null && state == State.LOADED) {
            ((RelativeLayout) ExtensionManager.appObject).addView(rootLayout);
            state = State.SHOWING;
        }

    }

    /**
     * Leaves rootLayout, adLayout and state untouched; callers such as dismiss and resize update
     * those. Does nothing when there is no WebView, including on a second call.
     */
    public final void releaseWebView() {
        if (webView != null) {
            ((RelativeLayout) ExtensionManager.appObject).removeView(rootLayout);
            webView.removeAllViews();
            webView.clearCache(false);
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
    }

    public class WebChromeClientCustomPoster extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            // Returns a 10x10 ARGB_8888 bitmap in place of the WebView's default video poster.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }

    public static void init() {
        ensureInstance();
    }

    public void close() {
        dismiss();
    }

    public void dismiss() {
        // State is checked once before posting and again inside the runnable, because it can
        // change between posting and running, for example when the page calls closeAd twice.
        if (state == State.SHOWING && rootLayout != null) {

            Utility.runOnUiThread2(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (state != State.SHOWING)
                            return;

                        if (PromoAdView.getRootLayout(PromoAdView.this) != null && ExtensionManager.appObject != null) {
                            ((RelativeLayout) ExtensionManager.appObject).removeView(PromoAdView.getRootLayout(PromoAdView.this));
                            state = State.DISMISSED;
                            // Clearing the listener along with the WebView means a later
                            // triggerClick never reaches the listener, because it stops at the
                            // null webView.
                            PromoAnimationManager.listener = null;
                            PromoAdView.releaseView(PromoAdView.this);
                            PromoAdView.setAdLayout(PromoAdView.this, null);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    public void hide() {
        // Only hides the ad without releasing anything, so show can restore the same page later.
        if (state == State.SHOWING && rootLayout != null) {
            Utility.runOnUiThread2(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PromoAdView.getRootLayout(PromoAdView.this) != null && ExtensionManager.appObject != null) {
                            state = State.HIDDEN;
                            PromoAdView.getRootLayout(PromoAdView.this).setVisibility(View.INVISIBLE);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    public void loadAd(String name, String url) {
        PromoAdWebClient webviewClient = null;
        PromoAdInterface promoAdInterface = null;
        try {
            // Any previous WebView is removed from appObject and destroyed before a new layout is
            // inflated, so only one page is live at a time.
            releaseWebView();

            webviewClient = new PromoAdWebClient();
            promoAdInterface = new PromoAdInterface();
            LayoutInflater inflater = LayoutInflater.from((Context) ExtensionManager.activityContext);
            rootLayout = (RelativeLayout) inflater.inflate(R.layout.promo_ad_view, null);
            adLayout = rootLayout.findViewById(R.id.promo_ad_container);
            webView = rootLayout.findViewById(R.id.promo_ad_web_view);

            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);

            webView.setWebChromeClient(new WebChromeClientCustomPoster() {
                // Fullscreen video: the WebView is hidden and the supplied video view is added to
                // adLayout.
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    webView.setVisibility(View.GONE);
                    adLayout.addView(view);
                }
            });

            webView.setWebViewClient(webviewClient);
            // Exposes PromoAdInterface to page scripts as window.Android.
            webView.addJavascriptInterface(promoAdInterface, "Android");
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            this.url = url;

            // Internal ads are loaded from the downloaded promo file when it exists
            PromoSpot spot = PromoAnimationManager.findSpot(name);

            DictionaryKeyValue adsVersionDict = null;
            if (spot != null) {
                adsVersionDict = spot.adsVersions;
            }
            // Worked example: name "spot1" and url "internal:banner.html" give oldFileName
            // "banner.html" and newFileName "spot1_banner.html". With no colon, indexOf returns
            // -1, so the whole url is used.
            String newFileName = name + "_" + this.url.substring(this.url.indexOf(":") + 1);
            String oldFileName = this.url.substring(this.url.indexOf(":") + 1);

            File file;
            // When the spot lists a version for oldFileName, the text after the first dot in
            // newFileName is replaced by that version: version "3" turns "spot1_banner.html" into
            // "spot1_banner.3". A name without a dot throws here; the exception is caught below,
            // and state is not set to LOADED.
            if (adsVersionDict != null && adsVersionDict.get(oldFileName) != null) {
                file = new File(PromoAnimationManager.promoDir + "/" + newFileName.replace(newFileName.split("\\.")[1], "" + adsVersionDict.get(oldFileName)));
            } else {
                file = new File(PromoAnimationManager.promoDir + "/" + oldFileName);
            }

            // The local copy is used only for URLs containing "internal" whose file exists.
            // Everything else, including a missing file, loads the URL itself from cache or
            // network, as LOAD_CACHE_ELSE_NETWORK allows.
            if (this.url.contains("internal") && file.exists())
                webView.loadUrl("file:///" + file.getPath());
            else
                webView.loadUrl(this.url);

            state = State.LOADED;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void triggerClick() {
        try {
            WebView webView = this.webView;
            if (webView != null) {
                // Runs the page's clickFunction, then reports CLICKED. A null
                // PromoAnimationManager.listener throws here and is caught, but only after the
                // script call has been issued.
                webView.loadUrl("javascript:clickFunction()");
                PromoAnimationManager.listener.onWebViewAction(PromoAnimationManager.PromoWebViewAction.CLICKED, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resize(float width, float height) {
        RelativeLayout.LayoutParams finalLayoutParams = new RelativeLayout.LayoutParams((int) width, (int) height);
        // On the first call after loadAd, this sizes adLayout and attaches the ad through the
        // shared instance. Any other case, including an ad that is already showing, removes and
        // destroys it. rootLayout must be non-null, so loadAd must have run first.
        if (!rootLayout.isShown() && state == State.LOADED) {
            if (adLayout != null) {
                adLayout.setLayoutParams(finalLayoutParams);
            }
            if (webView != null && url != null) {
                instance.showAd();
            }
        } else {

            ((RelativeLayout) ExtensionManager.appObject).removeView(rootLayout);
            releaseWebView();
            state = State.DISMISSED;
        }
    }

    public void show() {
        // Only a HIDDEN ad can be shown again. bringToFront places it above views added to
        // appObject while it was hidden.
        if (state == State.HIDDEN && rootLayout != null) {

            Utility.runOnUiThread2(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PromoAdView.getRootLayout(PromoAdView.this) != null && ExtensionManager.appObject != null) {
                            state = State.SHOWING;
                            PromoAdView.getRootLayout(PromoAdView.this).setVisibility(View.VISIBLE);
                            PromoAdView.getRootLayout(PromoAdView.this).bringToFront();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }


    /**
     * x and y move only adLayout inside rootLayout. rootLayout itself is reset to the full-screen
     * layoutParams.
     */
    public void setPosition(float x, float y) {
        if (adLayout != null) {
            adLayout.setX(x);
            adLayout.setY(y);
        }

        if (rootLayout != null) {
            rootLayout.setLayoutParams(layoutParams);
        }
    }
}
