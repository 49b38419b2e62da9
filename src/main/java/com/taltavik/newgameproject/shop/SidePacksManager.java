/*
 * Turns a spending trigger into at most one real-money pack offer per pack per day. offerPack
 * stamps today's date in storage and then calls showPack. showPack maps the pack name to its shop
 * item through getPackItem. It starts the purchase through ShopManagerV2 only when
 * InformationCenter holds the item, does not hide it and reports it available.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

/**
 * Supply packs offered beside the shop when the player runs short, each sold for real money as
 * its shop item: the cash supply once a lot of cash has been spent, the gold supply once a lot of
 * gold has, and the supply pack from the reward dialog.
 */
public class SidePacksManager {

    /**
     * The shop item sold for a side pack, or null for a name that is no side pack.
     */
    public static String getPackItem(String packName) {
        if (packName.equals("EVENT_CASH_SUPPLY")) {
            return "cashSupply";
        } else if (packName.equals("EVENT_GOLD_SUPPLY")) {
            return "goldSupply";
        } else if (packName.equals("SUPPLY_PACK")) {
            return "supplyPack";
        }
        return null;
    }

    /**
     * Offers the pack at most once a day, however often the player keeps spending.
     */
    public static void offerPack(String packName) {
        // Each pack has its own stored date, so the cash, gold and supply packs each get a
        // separate daily offer.
        String key = "sidePackOffered_" + packName;
        String today = PlatformService.getTodayDate();
        if (Storage.getString(key, "").equals(today)) {
            return;
        }
        // The date is stored before showPack checks the item, so the day's offer is used up even
        // when the item turns out hidden or unavailable.
        Storage.putString(key, today);
        showPack(packName);
    }

    /**
     * Asks the player to buy the pack, if the shop sells it and it can be bought now.
     */
    public static void showPack(String packName) {
        String itemId = getPackItem(packName);
        if (itemId == null || !InformationCenter.containsItem(itemId) || InformationCenter.isHidden(itemId)
                || InformationCenter.getAvailability(itemId, Information.SLOT_ITEM, 2, 1) != 2) {
            return;
        }
        ShopManagerV2.purchaseItem(itemId, Information.SLOT_ITEM, 2);
    }
}
