/*
 * Keeps four loadout slots in static fields and mirrors them to Storage under keys that include
 * the current game mode. init or setGameMode loads a mode's slots, every change through equip or
 * the reset methods saves all four, and the getters resolve stored ids through InformationCenter.
 * An empty slot is null in memory and an empty string in storage.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.shop.Information;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Storage;

/**
 * The player's loadout: two primary gun slots, one secondary gun slot and one tertiary item
 * (gadget). Each slot holds a shop item id and is kept in storage; game modes with their own
 * loadout keep their slots under their own keys.
 */
public class GunSlotAndEquip {
    /**
     * The second primary slot is empty by default; resetGunSlots clones this array so later equips
     * cannot change it.
     */
    private static final String[] DEFAULT_PRIMARY = {"pistol", null};
    private static final String DEFAULT_SECONDARY = "grenade";
    private static final String DEFAULT_TERTIARY = "airstrike";

    private static String[] primary = new String[2];
    private static String secondary;
    private static String tertiary;
    private static int gameMode;

    public static void init() {
        gameMode = 0;
        load();
    }

    /**
     * Clears only the in-memory slots; storage keeps the saved loadout for the next load.
     */
    public static void reset() {
        primary = new String[2];
        secondary = null;
        tertiary = null;
        gameMode = 0;
    }

    /**
     * Switches to the loadout of a game mode; modes without a stored loadout start from the
     * defaults.
     */
    public static void setGameMode(int modeId) {
        // Call this before equipping for a mode, because save writes under the keys of the current
        // mode.
        gameMode = modeId;
        load();
    }

    /**
     * Puts an item in a slot: a primary gun in slot 0 or 1, or, with primary false, the secondary
     * gun (slot 0) or tertiary item (slot 1).
     */
    public static void equip(String itemId, int slot, boolean isPrimary) {
        if (isPrimary) {
            // slot must be 0 or 1 here; any other value throws ArrayIndexOutOfBoundsException.
            primary[slot] = itemId;
        } else if (slot == 0) {
            secondary = itemId;
        } else {
            tertiary = itemId;
        }
        save();
    }

    public static Information getPrimaryGun(int slot) {
        return primary[slot] == null ? null : InformationCenter.getInformation(primary[slot]);
    }

    public static Information getSecondaryGun(int slot) {
        // There is a single secondary slot, so the slot argument is not used.
        return secondary == null ? null : InformationCenter.getInformation(secondary);
    }

    public static String getTertiaryItemName() {
        return tertiary;
    }

    /**
     * "ok" for an item the player owns, "buy" otherwise.
     */
    public static String getGunState(String itemId) {
        // A null id is always reported as "buy".
        return itemId != null && InformationCenter.getOwnedCount(itemId) > 0 ? "ok" : "buy";
    }

    /**
     * Puts the default guns back in the slots.
     */
    public static void resetGunSlots() {
        // The tertiary item is kept; resetEquipped puts its default back.
        primary = DEFAULT_PRIMARY.clone();
        secondary = DEFAULT_SECONDARY;
        save();
    }

    /**
     * Takes the tertiary item out of use; the default one is equipped again.
     */
    public static void resetEquipped() {
        tertiary = DEFAULT_TERTIARY;
        save();
    }

    private static String key(String slot) {
        // With game mode 2 the first primary slot is stored under "GunSlot_2_primary0".
        return "GunSlot_" + gameMode + "_" + slot;
    }

    private static void load() {
        primary = new String[]{read("primary0", DEFAULT_PRIMARY[0]), read("primary1", DEFAULT_PRIMARY[1])};
        secondary = read("secondary", DEFAULT_SECONDARY);
        tertiary = read("tertiary", DEFAULT_TERTIARY);
    }

    private static String read(String slot, String defaultItem) {
        String value = Storage.getString(key(slot), defaultItem == null ? "" : defaultItem);
        // A stored empty string stands for an empty slot, so the null default of primary slot 1
        // comes back as null.
        return value.equals("") ? null : value;
    }

    private static void save() {
        Storage.putString(key("primary0"), primary[0] == null ? "" : primary[0]);
        Storage.putString(key("primary1"), primary[1] == null ? "" : primary[1]);
        Storage.putString(key("secondary"), secondary == null ? "" : secondary);
        Storage.putString(key("tertiary"), tertiary == null ? "" : tertiary);
    }
}
