/*
 * Routes Unity Ads callbacks to per-placement receivers kept in a static map, and relays start,
 * close and reward events to whichever AdmobAd and AdmobVideoAd the static fields hold. Receivers
 * are added with registerReceiver, and getInstance supplies the single listener object. Ready,
 * start and finish go only to that placement's receiver, while errors go to every receiver and are
 * kept in lastErrorCode and lastErrorMessage.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import com.taltavik.riextensions.admanager.implementations.AdmobAd;
import com.taltavik.riextensions.admanager.implementations.AdmobVideoAd;
import com.taltavik.debug.Debug;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;
import java.util.Map;

public class UnityAdsAdapter implements IUnityAdsListener {

    public static UnityAdsAdapter instance;
    /**
     * -1 and "NA" mean no error yet; onUnityAdsError replaces both.
     */
    public static int lastErrorCode = -1;
    public static String lastErrorMessage = "NA";

    /**
     * Keyed by placement id and null until the first registerReceiver call; registering the same
     * id again replaces the earlier receiver.
     */
    public static Map<String, IUnityAdsListener> listeners;

    public static AdmobAd admobAd;
    public static AdmobVideoAd admobVideoAd;

    private UnityAdsAdapter() {
        instance = this;
    }

    public static void registerReceiver(String placementId, IUnityAdsListener receiver) {
        if (listeners == null) {
            listeners = new HashMap<String, IUnityAdsListener>();
        }
        listeners.put(placementId, receiver);
        log("Registering receiver for " + placementId);

    }



    public static void noOp() {
        // Do nothing here
    }

    public static void log(String message) {
        Debug.log("UnityAdsAdapter >>> "+message);
    }

    public static UnityAdsAdapter getInstance() {
        if (instance == null) {
            instance = new UnityAdsAdapter();
        }

        return instance;
    }

    @Override
    public void onUnityAdsReady(String placementId){
        log("onUnityAdsReady("+placementId+")");
        noOp();
        try {
            // A placement with no receiver, or a map still null, throws NullPointerException here,
            // which is caught and only logged.
            listeners.get(placementId).onUnityAdsReady(placementId);
        }
        catch (NullPointerException e){
            log("No receiver for "+placementId);
        }
    }

    @Override
    public void onUnityAdsStart(String placementId){
        log("onUnityAdsStart("+placementId+")");
        noOp();
        try {
                // These run before the receiver lookup, so they fire for every placement even when
                // no receiver exists.
                if (admobAd != null) admobAd.onAdOpened();
                if (admobVideoAd != null) admobVideoAd.onAdOpened();
                listeners.get(placementId).onUnityAdsStart(placementId);
        }
        catch (NullPointerException e){
            Debug.log("No receiver for "+placementId);
        }
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState){
        log("onUnityAdsFinish("+placementId+","+finishState+")");
        noOp();
        try {
            if (admobAd != null) {
                admobAd.onAdClosed();
            }
            if (admobVideoAd != null) {
                admobVideoAd.onAdClosed();
                // Only a COMPLETED finish grants the reward; any other finish still closes the
                // video ad.
                if (finishState == UnityAds.FinishState.COMPLETED) {
                    admobVideoAd.onRewardEarned();
                }
            }
            listeners.get(placementId).onUnityAdsFinish(placementId, finishState);

        }
        catch (NullPointerException e){
            log("No receiver for "+placementId);
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        log("onUnityAdsError("+error+","+message+")");
        noOp();
        // Nothing is forwarded if no receiver was ever registered, because listeners is still
        // null until the first registration.
        if (listeners != null) for (String id : listeners.keySet()) {
            try {
                // A failing receiver is printed and skipped, so the rest still get the error.
                listeners.get(id).onUnityAdsError(error, message);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stores the enum position, so the first UnityAdsError constant gives 0.
        lastErrorCode = error.ordinal();
        lastErrorMessage = message;

    }
}
