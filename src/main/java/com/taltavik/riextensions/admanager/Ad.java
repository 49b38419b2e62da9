/*
 * Base class for every network's ad, holding the timing and failure fields that subclasses fill
 * in. onCacheStarted stamps the start and clears any earlier reason. onCacheSucceeded and
 * setFailureReason then turn the elapsed milliseconds into seconds, so a subclass must call
 * onCacheStarted first for either time to mean anything. Banner handling is switched on by
 * overriding isBannerAd.
 */
package com.taltavik.riextensions.admanager;

/**
 * One ad of one network for one spot, as AdManager drives it: cache() loads it (blocking the
 * download thread until the network answers), show() puts it on screen, isReady() tells after a
 * show whether it really appeared. It also keeps what the analytics events report: how long the
 * load took and, on a failure, the network's reason.
 */
public abstract class Ad {
    /** Name of the network in the waterfall ("admob", "unity", ...), set when AdManager caches it. */
    public String adNetwork;
    public String adUnitId;
    /** The waterfall's timeout for this network; loads that wait on an SDK stop a little before it. */
    public int loadTimeoutSeconds;
    /** The network that really served the ad when the SDK mediates; the own network otherwise. */
    public String mediationNetwork = "NA";
    /** The network's id of the served response, reported with clicks and impressions. */
    public String responseId;

    /**
     * Both reasons read "NA" until a load fails, and go back to "NA" at every new load start.
     */
    public String reasonCode = "NA";
    public String reasonMessage = "NA";
    /**
     * Wall-clock milliseconds of the latest load start. It is 0 until the first load, which
     * setFailureReason checks before timing.
     */
    public long cacheStartTime;
    public float cacheTimeInSec;

    /** Loads the ad for the spot with the network's unit id; true once it is ready to show. */
    public abstract boolean cache(String spot, String adUnitId);

    public abstract void show(String spot);

    /** Gives up a load or a show that is no longer wanted. */
    public abstract void cancel();

    /** Asked right after show(): whether the ad really came on screen. */
    public abstract boolean isReady();

    public boolean isBannerAd() {
        return false;
    }

    public void onCacheStarted() {
        cacheStartTime = System.currentTimeMillis();
        reasonCode = "NA";
        reasonMessage = "NA";
    }

    public void onCacheSucceeded() {
        // A load started at 10 000 ms and finished at 12 500 ms gives 2.5 seconds. Dividing by a
        // float keeps the fraction.
        cacheTimeInSec = (System.currentTimeMillis() - cacheStartTime) / 1000f;
    }

    public float getCacheTimeInSec() {
        return cacheTimeInSec;
    }

    public void setCacheTimeInSec(float seconds) {
        cacheTimeInSec = seconds;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    /** The network's error code of a failed load. */
    public void setErrorCode(float code) {
        // The float is cut to an int before it becomes text, so both 3.0 and 3.9 are reported as
        // "3".
        reasonCode = "" + (int) code;
    }

    public String getReasonMessage() {
        return reasonMessage;
    }

    /** Why the load failed; the load time up to the failure is kept with it. */
    public void setFailureReason(String reason) {
        reasonMessage = reason;
        // With no load ever started (start time 0), the time is left unchanged rather than
        // becoming the whole clock value in seconds.
        if (cacheStartTime > 0) cacheTimeInSec = (System.currentTimeMillis() - cacheStartTime) / 1000f;
    }
}
