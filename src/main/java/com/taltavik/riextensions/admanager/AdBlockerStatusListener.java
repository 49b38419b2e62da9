/*
 * One callback per check, with true meaning the ad hosts looked blocked.
 */
package com.taltavik.riextensions.admanager;

/**
 * Told whether the ad hosts look blocked (resolved to a local address) while ads stay unfilled.
 */
public interface AdBlockerStatusListener {
    void onAdBlockerChecked(boolean adBlockerDetected);
}
