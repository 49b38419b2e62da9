/*
 * Static pass-throughs to AppsFlyerLib.getInstance(). registerConversionListener initialises the
 * SDK with the dev key and conversion listener, startTracking begins its tracking, and the other
 * methods log events or read and set user ids. The key and listener last registered are also kept
 * in the static fields.
 */
package com.taltavik.appsflyersdkwrapper;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * The only place that calls the AppsFlyer SDK, so that the rest of the app does not depend on its
 * types.
 */
public class AppsFlyerAnalyticsWrapper {

    public static String devKey;
    public static AppsFlyerConversionListener conversionListener;

    /** Remembers the context's app for the SDK; the SDK is set up when the listener is registered. */
    public static void initialize(Context context) {
        AppsFlyerLib.getInstance();
    }

    public static void registerConversionListener(String appsFlyerKey, AppsFlyerConversionListener listener, Context context) {
        devKey = appsFlyerKey;
        conversionListener = listener;
        AppsFlyerLib.getInstance().init(appsFlyerKey, listener, context);
    }

    public static void startTracking(Context context, String appsFlyerKey) {
        AppsFlyerLib.getInstance().start(context, appsFlyerKey);
    }

    public static void trackEvent(Context context, String eventName, Map eventValues) {
        // The raw map is copied with String.valueOf keys, so a null key becomes "null"; a null map
        // sends an empty one.
        Map<String, Object> values = new HashMap<>();
        if (eventValues != null) {
            for (Object key : eventValues.keySet()) values.put(String.valueOf(key), eventValues.get(key));
        }
        AppsFlyerLib.getInstance().logEvent(context, eventName, values);
    }

    public static String getAppsFlyerId(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public static void setCustomerUserId(String userId) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }
}
