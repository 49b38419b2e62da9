/*
 * Stores each shop item's level as a decimal string. load reads all of them back at once and save
 * writes one item at a time; both go through storageKey, so the keys always match.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.Storage;

/**
 * Keeps the player's skills, the level reached with each shop item, in storage under "shop_",
 * the item id and "_level".
 */
public class SkillsTracker {

    public static String storageKey(Information info) {
        return info.storageKey("level");
    }

    /**
     * Puts the saved level back on every item of the shop.
     */
    public static void load() {
        Iterator ids = InformationCenter.informationById.keyIterator();
        while (ids.hasNext()) {
            Information info = (Information) InformationCenter.informationById.get(ids.next());
            // An item that was never saved reads as "0", so it starts at level 0.
            info.level = Integer.parseInt(Storage.getString(storageKey(info), "0"));
        }
    }

    public static void save(Information info) {
        Storage.putString(storageKey(info), "" + info.level);
    }
}
