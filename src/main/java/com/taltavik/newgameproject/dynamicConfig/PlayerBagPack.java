/*
 * Keeps per-item counts and limits for the player's bag as maps of strings. init must run before
 * any other call, addItem clamps each count to its limit, and save writes every count to Storage
 * under "BAG_" plus the item id.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.debug.GameError;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.Storage;

public class PlayerBagPack {

    /**
     * Returns count minus the room free before adding. With current 5 and limit 10, count 3 stores
     * 8 and returns -2, and count 7 stores 10 and returns 2. At 9999 or more, nothing is added and
     * count is returned.
     */
    public static int addItem(String itemID, int count) {
        checkExists(itemID);
        int retValue = 0;
        if (getCount(itemID) >= 9999) {
            counts.put(itemID, "9999");
            return count;
        }
        int currentCount = Integer.parseInt((String) counts.get(itemID));
        int limit = getLimit(itemID);
        int sub = limit - currentCount;
        int sum = currentCount + count;
        retValue = sum < limit ? sum : limit;

        counts.put(itemID, "" + retValue);
        return count - sub;
    }

    public static void checkExists(String itemID) {
        if (counts.get(itemID) == null) {
            GameError.showError("Item Does not exist !! " + itemID, 0);
        }
    }

    public static int getLimit(String itemID) {
        return Integer.parseInt((String) limits.get(itemID));
    }

    public static int getCount(String itemID) {
        checkExists(itemID);
        return Integer.parseInt((String) counts.get(itemID));
    }

    public static DictionaryKeyValue limits;
    public static DictionaryKeyValue counts;

    public static void init() {
        counts = UsableItemConstants.getInitialCounts();
        limits = UsableItemConstants.getLimits();
    }

    public static void save() {
        Object[] arr = counts.keys();
        for (int i = 0; i < arr.length; i++) {
            Storage.putString("BAG_" + arr[i], (String) counts.get((String) arr[i]));
        }
    }
}
