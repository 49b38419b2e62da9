/*
 * Callback handed the IAP pack JSON from the server feedback, or null.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import org.json.JSONObject;

/**
 * Receives the IAP packs of the server feedback (null when there is none).
 */
public interface IAPPackListener {
    void onIapPackReceived(JSONObject iapPack);
}
