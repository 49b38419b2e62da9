/*
 * Turns a shop weapon item into a Gun by reflection, naming the class from the item's data, and
 * keeps one Gun per item id in the shared Gun.gunCache. getGun builds a gun and loads its stats
 * when the cache has none for the item. loadGunStats refreshes a gun already cached after the
 * item's level changes, and resetStatic empties the cache so later calls build afresh. The item
 * must already be loaded in InformationCenter, because getGun reads its gunClass from there.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Rifles (category 1), pistols (7) and melee weapons (8). Each item's stats (0 damage, 1 ammo,
 * 2 range, 3 fire rate, 4 splash) are what its gun loads. The gun class is named by the item's
 * "gunClass" in its ItemInfo, or is the item id with a capital first letter ("smg4" is Smg4).
 * The guns made for the shop's items are kept in Gun.gunCache by item id.
 */
public class GunAndMeleeItems extends Information {
    public static final String GUN_PACKAGE = "com.taltavik.newgameproject.player.guns.";

    public String gunClass;

    public GunAndMeleeItems(String id, int category) {
        super(id, category);
    }

    @Override
    public void load(JsonValue json, int category, JsonValue itemInfo) {
        super.load(json, category, itemInfo);
        String defaultClass = Character.toUpperCase(id.charAt(0)) + id.substring(1);
        // A missing ItemInfo and a missing "gunClass" key both fall back to the capitalised id;
        // the value is a simple class name, which getGun prefixes with GUN_PACKAGE.
        gunClass = itemInfo == null ? defaultClass : itemInfo.getString("gunClass", defaultClass);
    }

    /**
     * The gun of the named item with its stats loaded, made on first use; null when the item is
     * no gun or its class can't be made.
     */
    public static Gun getGun(String itemId) {
        // The cache is made here on demand, so getGun works even when nothing has set it up yet.
        if (Gun.gunCache == null) {
            Gun.gunCache = new DictionaryKeyValue();
        }
        // A hit returns the shared instance, so every caller asking for the same item id gets the
        // same Gun object.
        Gun gun = (Gun) Gun.gunCache.get(itemId);
        if (gun != null) {
            return gun;
        }
        Information info = InformationCenter.getInformation(itemId);
        // A null from InformationCenter also fails instanceof, so it returns null here as well.
        if (!(info instanceof GunAndMeleeItems)) {
            return null;
        }
        try {
            // The class needs an accessible no-argument constructor; a missing class, a failing
            // constructor or a class that is no Gun is caught below, and the item then gets no
            // gun.
            gun = (Gun) Class.forName(GUN_PACKAGE + ((GunAndMeleeItems) info).gunClass).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Debug.print("No gun class for shop item " + itemId + ": " + e);
            return null;
        }
        // The label and stats are set before the gun is cached, so a gun taken from the cache is
        // always ready to use.
        gun.label = info.title;
        gun.loadStats(itemId);
        Gun.gunCache.put(itemId, gun);
        return gun;
    }

    /**
     * Reloads the stats of the gun made for the item, e.g. after an upgrade.
     */
    public static void loadGunStats(String itemId) {
        // No gun has been made yet, so there is nothing to refresh; the next getGun loads the
        // current stats anyway.
        if (Gun.gunCache == null) {
            return;
        }
        Gun gun = (Gun) Gun.gunCache.get(itemId);
        if (gun != null) {
            gun.loadStats(itemId);
        }
    }

    /**
     * Drops the guns made for the shop's items, so the next level makes them afresh.
     */
    public static void resetStatic() {
        Gun.clearCache();
    }
}
