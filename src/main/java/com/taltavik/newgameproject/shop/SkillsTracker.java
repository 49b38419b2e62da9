package com.taltavik.newgameproject.shop;

import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.Storage;

/**
 * Keeps the player's skills, the upgrade level of each slot of each shop item, in storage under
 * "shop_", the item id and "_slots", as a comma separated list.
 */
public class SkillsTracker {

    public static String storageKey(Information info) {
        return info.storageKey("slots");
    }

    /**
     * Puts the saved upgrade levels back on every item of the shop.
     */
    public static void load() {
        Iterator ids = InformationCenter.informationById.keyIterator();
        while (ids.hasNext()) {
            Information info = (Information) InformationCenter.informationById.get(ids.next());
            String[] levels = Storage.getString(storageKey(info), "").split(",");
            for (int i = 0; i < info.slots.length && i < levels.length; i++) {
                if (!levels[i].equals("")) {
                    info.slots[i] = Integer.parseInt(levels[i]);
                }
            }
        }
    }

    public static void save(Information info) {
        StringBuilder levels = new StringBuilder();
        for (int i = 0; i < info.slots.length; i++) {
            levels.append(i == 0 ? "" : ",").append(info.slots[i]);
        }
        Storage.putString(storageKey(info), levels.toString());
    }
}
