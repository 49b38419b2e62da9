/*
 * Holds one waterfall entry's settings plus its remaining ad count. When persistence is on, the
 * count is mirrored into Storage under a key built from spot and network name. forSpot must run
 * before the storage calls, because the key depends on the spot. After changing cacheCount,
 * callers use onCacheCountDecreased or onCacheCountReset so that storage follows.
 */
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.Storage;

/**
 * One network of a spot's waterfall: its name, load timeout, unit id and how many ads it may
 * still be asked for (cacheCount, starting at the server's maxCacheCount). A count that must
 * survive a restart (resetCacheCountOnExit false) is kept in storage per spot and network.
 * isIgnored and isUnfilled are AdManager's marks while it walks the waterfall.
 */
public class AdServerProperties {
    public final String name;
    public final int timeout;
    public final int defaultCacheCount;
    public int cacheCount;
    public final String adUnitId;
    /** Network and unit, as the logs name it. */
    public final String id;
    public String spot = "";
    public boolean resetCacheCountOnExit = true;

    public boolean isIgnored;
    public boolean isUnfilled;

    public AdServerProperties(String name, int timeout, int maxCacheCount, String adUnitId) {
        this.name = name;
        this.timeout = timeout;
        this.defaultCacheCount = maxCacheCount;
        this.cacheCount = maxCacheCount;
        this.adUnitId = adUnitId;
        // Network admob with unit u1 gives the id "admob:u1".
        this.id = name + ":" + adUnitId;
    }

    /**
     * Binds the network to a spot; a count kept across restarts is read back from storage.
     */
    public AdServerProperties forSpot(String spot, boolean resetCacheCountOnExit) {
        this.spot = spot;
        this.resetCacheCountOnExit = resetCacheCountOnExit;
        if (!resetCacheCountOnExit) {
            try {
                // Storage.read is given the default count as text for an absent key. A stored
                // value that is not a number also falls back to the default, so a default of 3
                // with stored "x" gives 3.
                cacheCount = Integer.parseInt(Storage.read(storageKey(), "" + defaultCacheCount));
            } catch (NumberFormatException e) {
                cacheCount = defaultCacheCount;
            }
        }
        return this;
    }

    public String storageKey() {
        // Spot interstitial and network unity give ri_ad_cache_count_interstitial_unity. Before
        // forSpot the spot part is empty.
        return "ri_ad_cache_count_" + spot + "_" + name;
    }

    public void onCacheCountDecreased() {
        // Only persisted counts touch storage. A session-only count lives in the field alone.
        if (!resetCacheCountOnExit) Storage.save(storageKey(), "" + cacheCount);
    }

    public void onCacheCountReset() {
        // Removing the key lets the next forSpot read back the default count.
        if (!resetCacheCountOnExit) Storage.remove(storageKey());
    }

    /** On app exit a count that is not kept across restarts starts over. */
    public void resetForNewSession() {
        // Counts kept across restarts keep their value and also their ignored and unfilled marks.
        if (resetCacheCountOnExit) {
            cacheCount = defaultCacheCount;
            isIgnored = false;
            isUnfilled = false;
        }
    }
}
