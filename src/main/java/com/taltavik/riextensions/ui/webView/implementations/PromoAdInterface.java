/*
 * Bridges JavaScript in the promo ad WebView to native code. PromoAdView.loadAd registers an
 * instance under the name "Android", so page scripts can open store or web URLs, close the ad, log
 * analytics events and show a dialog. Calls arrive on a WebView background thread. Each method
 * hands its work to ExtensionManager, Utility, AnalyticsManager, PlatformUtilities or the shared
 * PromoAdView.instance, and most of them catch and print their own failures.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdWebViewActivity;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.PlatformUtilities;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Iterator;

import org.json.JSONObject;

public class PromoAdInterface {

    /**
     * Flattens a JSON object string into the dictionary, trimming each key and turning each value
     * into a string. For example, {" mode ":"hard","level":3} adds mode as "hard" and level as
     * "3". Invalid JSON is printed and leaves the dictionary unchanged.
     */
    public final void parseParams(String params, DictionaryKeyValue dictionaryKeyValue) {
        try {
            JSONObject object = new JSONObject(params);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Debug.log("<PromoAd> putting param key " + ("" + key).trim());
                Debug.log("<PromoAd> putting param value " + object.get(key));
                dictionaryKeyValue.put(("" + key).trim(), "" + object.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openURL(String url) {
        // The referrer notification is optional: any exception from it is swallowed, so the store
        // URL below is still opened, even when url is null.
        try {
            if (url != null) {
                if (url.contains("market://") || url.contains("amzn://")) {
                    ExtensionManager.installReferrerProvider.onStoreUrlOpened(url);
                }
            }
        } catch (Exception e) {

        }
        Utility.openStoreUrl(url);
    }

    @JavascriptInterface
    public void closeAd() {
        // Relies on PromoAdView.ensureInstance having run. dismiss itself does nothing unless the
        // ad is SHOWING.
        PromoAdView.instance.dismiss();
    }

    @JavascriptInterface
    public void resizeNativeAd(String params) {

    }

    /**
     * event_categories must be a JSON object string whose entries become the event's parameters.
     * An unparsable string still logs the event, with no parameters.
     */
    @JavascriptInterface
    public void logAnalyticsEvent(String eventName, String event_categories) {
        Debug.log("<PromoAd> " + eventName);
        Debug.log("<PromoAd> " + event_categories);
        DictionaryKeyValue<String, String> params = new DictionaryKeyValue<>();
        parseParams(event_categories, params);
        AnalyticsManager.logCustomEvent("" + eventName, params, false);
    }

    @JavascriptInterface
    public void openURLInWebView(String url) {
        try {
            // Opens the URL in ServerSideAdWebViewActivity rather than in this WebView. The cast
            // requires activityContext to be an Activity, and any failure is only printed.
            Intent myIntent = new Intent((Activity) ExtensionManager.activityContext, ServerSideAdWebViewActivity.class);
            myIntent.putExtra("url", url);
            myIntent.putExtra("timer", 99999);
            ((Activity) ExtensionManager.activityContext).startActivity(myIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showMessage(String message, String title, String[] buttons) {
        try {
            PlatformUtilities.showDialog(1, message, title, buttons);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
