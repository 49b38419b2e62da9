/*
 * An Activity that shows a web offer wall. onCreate accepts only an https URL on the expected
 * host, loads it in a JavaScript-enabled WebView and exposes MyJSInterface to the page as
 * "Android". The page reports back through that bridge, setting the static pageLoaded flag that
 * ShowOfferWallTask polls and ExtensionManager.offerWallClicked, which CheckRewardTask clears
 * after a reward. The static fields listener, instance and pageLoaded are shared across threads
 * and activity instances.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

public class OfferWall extends Activity
{
    public String url;
    /**
     * Set by the page's loaded() call; nothing in this class resets it to false.
     */
    public static boolean pageLoaded = false;
    /**
     * Registered by outside code; CheckRewardTask waits for it and passes the reward reply to it.
     */
    public static OfferWallListener listener;
    /**
     * Holds the most recently created activity; ShowOfferWallTask compares it with an earlier
     * value to find the activity it started.
     */
    public static Activity instance;

    public static void log(String message){
        Debug.log("<OFFER_WALL>"+message);
    }

    public interface OfferWallListener
    {
        void onRewardReceived(JSONObject jsonObject);
    }

    public static void updateInstallDatabase()
    {
        log("Updating On Install Database.....");
        // With no network the call returns at once and nothing is sent.
        if(!Utility.isNetworkAvailable()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    DictionaryKeyValue params = Utility.buildPostParams(false);
                    // A null parameter map skips the request.
                    if(params != null)
                    {
                        params.put("type", "offerwall");
                        params.put("referrer", "offerwall");
                        params.put("payload", "---");

                        String data = Utility.buildQueryString(params);
                        log("Params "+data);

                        String response = Utility.requestServerString("https://api.example/InstallReferrer/GiveLinkFulfillment.php",data,"POST");
                        log("UpdateDBOnInstall Response : "+response);
                    }
                }catch (Exception e)
                {
                    // Any failure is only logged; the response is logged but its content is not
                    // checked.
                    log(e.getMessage());
                }
            }
        }).start();
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        // Expects the intent to carry extras with a "url" string, as ShowOfferWallTask supplies.
        url = getIntent().getExtras().getString("url");
        // Any other URL, including null, finishes the activity before a view is set.
        if (!isOfferWallUrl(url))
        {
            log("Rejected URL : "+url);
            finish();
            return;
        }
        setContentView(R.layout.offer_wall);

        WebView webView = findViewById(R.id.offer_wall_web_view);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        // Lets page media start without a tap; this setting exists only from API 17, hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Methods marked @JavascriptInterface become callable from page scripts as
        // Android.loaded() and Android.onAppClicked(name).
        webView.addJavascriptInterface(new MyJSInterface(),"Android");

        log("URL : "+url);

        webView.loadUrl(url);
    }

    private static boolean isOfferWallUrl(String value)
    {
        if (value == null) return false;
        Uri uri = Uri.parse(value);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "api.example".equalsIgnoreCase(uri.getHost());
    }

    public class MyJSInterface {

        @JavascriptInterface
        public void loaded()
        {
            log("Loaded");
            pageLoaded = true;
        }

        @JavascriptInterface
        public void onAppClicked(String appName)
        {
            if(appName!=null)
            {
                log("Clicked App : "+appName);
                DictionaryKeyValue data = new DictionaryKeyValue();
                data.put("Clicked", appName);
                AnalyticsManager.logEvent("OFFER_WALL", data, false);
            }

            // The flag is set even when appName is null; only the analytics event needs a name.
            ExtensionManager.offerWallClicked = true;
        }
    }
}
