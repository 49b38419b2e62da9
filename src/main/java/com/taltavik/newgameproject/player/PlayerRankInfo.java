/*
 * Builds a map from each required rank to the ids of the shop items that need it, by scanning
 * InformationCenter.informationById. The map is filled lazily: getItemsForRank calls load() when
 * the map is null, so init() and reset() only force a rebuild on the next query. load() must run
 * after the shop data is in informationById.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.Information;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Which shop items each player rank unlocks, taken from the required rank of the shop items.
 */
public class PlayerRankInfo {
    /** Rank to the ids of the items that rank unlocks. */
    public static DictionaryKeyValue itemsByRank;

    public static void init() {
        itemsByRank = null;
    }

    /**
     * Groups the loaded shop items by the rank they require; runs after the shop is read.
     */
    public static void load() {
        itemsByRank = new DictionaryKeyValue();
        // When the shop data is not there yet, the map is left empty but non-null, so later
        // queries will not rebuild it until reset() or init() clears it.
        if (InformationCenter.informationById == null) {
            return;
        }
        Object[] keys = InformationCenter.informationById.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            Information info = (Information) InformationCenter.informationById.get(keys[i]);
            // Items with a required rank of 0 or below are left out of the map.
            if (info == null || info.requiredRank <= 0) {
                continue;
            }
            // The cast truncates requiredRank to a whole rank, and the key is boxed as an Integer,
            // like the rank passed to getItemsForRank.
            Integer rank = (int) info.requiredRank;
            ArrayList items = (ArrayList) itemsByRank.get(rank);
            if (items == null) {
                items = new ArrayList();
                itemsByRank.put(rank, items);
            }
            items.add(info.id);
        }
    }

    /**
     * Returns a new array of the rank's ids in the order load() met them; an unknown rank gives an
     * empty array rather than null.
     */
    public static String[] getItemsForRank(int rank) {
        if (itemsByRank == null) {
            load();
        }
        ArrayList items = (ArrayList) itemsByRank.get(rank);
        if (items == null) {
            return new String[0];
        }
        String[] ids = new String[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = (String) items.get(i);
        }
        return ids;
    }

    public static void reset() {
        itemsByRank = null;
    }
}
