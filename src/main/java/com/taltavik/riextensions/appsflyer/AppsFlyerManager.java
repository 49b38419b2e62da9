/*
 * initialize reads the key from ExtensionManager.idsDict and does nothing unless both the key and
 * the wrapped SDK are present. It then registers the lazily created singleton as the attribution
 * listener and starts tracking. The initialized flag gates setDeviceId and getAppsFlyerId, which
 * do nothing or return "NA" before it is set. Conversion data arriving later is stored, turned
 * into a referrer when non-organic, and logged as an analytics event.
 */
package com.taltavik.riextensions.appsflyer;

import android.content.Context;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.interfaces.sdkproviders.AppsFlyerAttributionListener;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Map;

/**
 * Sets up AppsFlyer (with the "appsflyer_key" of the app's ids) and keeps what its attribution
 * says: the referrer of a non-organic install, built from the media source and campaign.
 */
public class AppsFlyerManager implements AppsFlyerAttributionListener {

    public static AppsFlyerManager instance;

    public boolean initialized;
    public String referrer;
    public Map conversionData;

    public static synchronized AppsFlyerManager getInstance() {
        if (instance == null) instance = new AppsFlyerManager();
        return instance;
    }

    /**
     * A later getInstance returns a new manager whose initialized is false.
     */
    public static synchronized void reset() {
        instance = null;
    }

    public static void initialize() {
        Object key = ExtensionManager.idsDict == null ? null : ExtensionManager.idsDict.get("appsflyer_key");
        if (key == null || ExtensionManager.appsFlyerSdk == null) {
            Debug.log("AppsFlyerManager: no appsflyer_key, AppsFlyer stays off");
            return;
        }
        Context context = (Context) ExtensionManager.activityContext;
        AppsFlyerManager manager = getInstance();
        ExtensionManager.appsFlyerSdk.initialize(context);
        ExtensionManager.appsFlyerSdk.registerAttributionListener(key.toString(), manager, context);
        ExtensionManager.appsFlyerSdk.startTracking(context, key.toString());
        // Set only after the SDK calls return, so an exception from any of them leaves the manager
        // marked off.
        manager.initialized = true;
        AppsFlyerAnalytics.startTracking();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Links the AppsFlyer user to this install's device id. */
    public void setDeviceId() {
        if (initialized) ExtensionManager.appsFlyerSdk.setCustomerUserId(Utility.getDeviceId());
    }

    public String getReferrer() {
        return referrer;
    }

    public static String getAppsFlyerId() {
        if (instance == null || !instance.initialized) return "NA";
        // Reads the id from the SDK on every call rather than caching it.
        return ExtensionManager.appsFlyerSdk.getAppsFlyerId((Context) ExtensionManager.activityContext);
    }

    @Override
    public void onConversionDataSuccess(Map data) {
        conversionData = data;
        Object status = data.get("af_status");
        // Any status other than "Organic", compared case-insensitively, builds a referrer. For
        // example, media_source "x" and campaign "y" give "utm_source=x&utm_campaign=y"; a missing
        // key appears as "null". An organic callback leaves an earlier referrer unchanged.
        if (status != null && !"Organic".equalsIgnoreCase(status.toString())) {
            referrer = "utm_source=" + data.get("media_source") + "&utm_campaign=" + data.get("campaign");
        }
        DictionaryKeyValue<String, Object> params = new DictionaryKeyValue<>();
        params.put("af_status", status == null ? "NA" : status.toString());
        if (referrer != null) params.put("referrer", referrer);
        // Logged on every conversion callback, organic or not; referrer is added only once one has
        // been set.
        AnalyticsManager.logEvent("ri_appsflyer_conversion", params, false);
    }

    @Override
    public void onConversionDataFail(String errorMessage) {
        Debug.log("AppsFlyer conversion data failed: " + errorMessage);
    }

    @Override
    public void onAppOpenAttribution(Map data) {
        Debug.log("AppsFlyer app open attribution: " + data);
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        Debug.log("AppsFlyer attribution failed: " + errorMessage);
    }
}
