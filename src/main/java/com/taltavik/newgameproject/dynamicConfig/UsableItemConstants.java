/*
 * Builds the item tables for the player's bag from a fixed list of item ids. Both methods return
 * new maps, keyed by item id, on every call.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.platform.Storage;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * The usable items a player's bag can hold (the boosters dynamic packs grant), with their start
 * counts and caps. Counts and caps are kept as strings, the form PlayerBagPack stores them in.
 */
public class UsableItemConstants {
    public static final String[] ITEM_IDS = {"airstrike", "shield", "laser", "drone", "magnet"};
    public static final int ITEM_LIMIT = 99;

    /**
     * The counts saved by PlayerBagPack.save under "BAG_" plus the item id; an item never saved
     * starts at 0.
     */
    public static DictionaryKeyValue getInitialCounts() {
        DictionaryKeyValue<String, String> counts = new DictionaryKeyValue<>();
        for (int i = 0; i < ITEM_IDS.length; i++) {
            // A missing key falls back to "0"; the stored string is passed on without parsing.
            counts.put(ITEM_IDS[i], Storage.getString("BAG_" + ITEM_IDS[i], "0"));
        }
        return counts;
    }

    public static DictionaryKeyValue getLimits() {
        DictionaryKeyValue<String, String> limits = new DictionaryKeyValue<>();
        for (int i = 0; i < ITEM_IDS.length; i++) {
            // Every item gets the same cap, written as the string "99".
            limits.put(ITEM_IDS[i], "" + ITEM_LIMIT);
        }
        return limits;
    }
}
