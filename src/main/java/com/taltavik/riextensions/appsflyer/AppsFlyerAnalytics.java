/*
 * Forwards analytics events to the AppsFlyer SDK held by ExtensionManager, sent with its activity
 * context. reportEvent, and through it logEvent and trackPurchase, pass an event on only once
 * AppsFlyerManager is initialized and tracking is on. trackEvent then also needs enabled set by
 * initialize() and the event passing the filter lists. All state is static and shared, and
 * tracking starts false, so startTracking() must be called before anything is sent.
 */
package com.taltavik.riextensions.appsflyer;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerAnalytics {

    public static boolean
            enabled;


    /**
     * Raw lists of event names; a non-empty whitelist admits only its names, and the blacklist
     * always excludes its names.
     */
    public static ArrayList
            whitelist = new ArrayList(),
            blacklist = new ArrayList();


    public static boolean
            tracking = false;


    public AppsFlyerAnalytics() {

    }

    public static void trackEvent(String name, Map values) {
        if (!enabled){
            return;
        }

        if (isFiltered(name))
            return;

        // The values are copied into a new HashMap before being handed to the SDK.
        HashMap map = new HashMap(values);
        ExtensionManager.appsFlyerSdk.trackEvent((Context) ExtensionManager.activityContext, name, map);
    }

    /** AppsFlyer gets events once AnalyticsManager is set up. */
    public static void initialize() {
        ensureLists();
        enabled = true;
    }

    public static void logEvent(String eventName, Map eventMap) {
        reportEvent(eventName, eventMap);
    }

    /** A completed purchase, as AppsFlyer's purchase event with the store's receipt. */
    public static void trackPurchase(String productId, String signature, String receiptJson) {
        // Uses AppsFlyer's af_* keys for the product id, receipt signature and receipt.
        HashMap values = new HashMap();
        values.put("af_content_id", productId);
        values.put("af_receipt_signature", signature);
        values.put("af_receipt", receiptJson);
        reportEvent("af_purchase", values);
    }

    public static void blockEvent(String eventName) {
        ensureLists();

        // Duplicates are ignored, so each name appears at most once.
        if (!blacklist.contains(eventName))
            blacklist.add(eventName);
    }

    public static void allowEvent(String eventName) {
        ensureLists();

        if (!whitelist.contains(eventName))
            whitelist.add(eventName);
    }

    public static void stopTracking() {
        tracking = false;
        ensureLists();
    }

    public static void startTracking() {
        tracking = true;
    }

    public static void ensureLists() {
        if (whitelist == null)
            whitelist = new ArrayList();
        if (blacklist == null)
            blacklist = new ArrayList();
    }

    /**
     * Any exception from the manager check or the SDK call is caught here and never reaches the
     * caller.
     */
    public static void reportEvent(String eventName, Map eventMap) {
        try {
            if (
                    AppsFlyerManager.getInstance().isInitialized()
            ) {
                if (!tracking)
                    return;

                trackEvent(eventName, eventMap);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * For example, with whitelist ["a"] and an empty blacklist, "b" is filtered and "a" passes; a
     * name on both lists is filtered.
     */
    public static boolean isFiltered(String eventName) {
        boolean filteredByWhiteList = whitelist != null &&
                !whitelist.isEmpty() &&
                !whitelist.contains(eventName);

        boolean filteredByBlackList = blacklist != null &&
                blacklist.contains(eventName);

        return filteredByWhiteList || filteredByBlackList;
    }
}
