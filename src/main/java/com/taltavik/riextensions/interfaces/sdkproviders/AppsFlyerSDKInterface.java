/*
 * AppsFlyer operations the services layer calls, each given the Android Context the SDK needs;
 * sendPushToken is built on trackEvent by default.
 */
package com.taltavik.riextensions.interfaces.sdkproviders;

import android.content.Context;

import java.util.Map;

/**
 * The AppsFlyer SDK as the services layer uses it (AppsFlyerSDKProvider passes each call to the
 * SDK wrapper).
 */
public interface AppsFlyerSDKInterface {
    void initialize(Context context);

    void registerAttributionListener(String appsFlyerKey, AppsFlyerAttributionListener listener, Context context);

    void startTracking(Context context, String appsFlyerKey);

    void trackEvent(Context context, String eventName, Map eventValues);

    String getAppsFlyerId(Context context);

    void setCustomerUserId(String userId);

    /** Hands the push token to AppsFlyer for uninstall measurement. */
    default void sendPushToken(Context context, String token) {
        // Sends an "af_push_token" event whose map holds only "token"; the map is immutable, so
        // trackEvent must not modify it.
        trackEvent(context, "af_push_token", java.util.Collections.singletonMap("token", token));
    }
}
