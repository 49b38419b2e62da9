/*
 * Keeps one inventory per player in a static map keyed by playerIndex, built lazily by the static
 * helpers, so callers pass a Player rather than hold an inventory. Gun methods add guns to a list
 * without duplicates and keep equippedGun in step with the Player's own equipGun call. Owned item
 * counts are shared by name: each is read from Storage under an "inventory_" key on first use and
 * cached in memory after that. Every accessor calls init() while the maps are null. The two reset
 * overloads differ: one empties inventories and the other drops them.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * What each player carries in a level (guns, the equipped gun and the equipped item), plus the
 * saved counts of owned items such as drones.
 */
public class PlayerInventory {
    /**
     * An equipped item; type 0 is no item.
     */
    public static class Item {
        public String name;
        public int itemType;

        public Item(String name, int itemType) {
            this.name = name;
            this.itemType = itemType;
        }
    }

    /**
     * Player inventories keyed by Player.playerIndex; null until init() runs, which the static
     * accessors trigger on demand.
     */
    public static DictionaryKeyValue inventories;
    /**
     * Item name to Integer count, a cache over Storage; once an entry exists it is returned
     * without reading Storage again.
     */
    public static DictionaryKeyValue itemCounts;
    public static int secondarySlot = -1;
    public static String secondarySound;
    public static String secondaryIcon;

    public Player player;
    public ArrayList guns;
    public Gun equippedGun;
    public Item equipped;

    public PlayerInventory(Player player) {
        this.player = player;
        guns = new ArrayList();
        // Starts with the type 0 item instead of null, so getEquipped never returns null for a new
        // inventory.
        equipped = new Item(null, 0);
    }

    /**
     * Replaces both maps, so a second call drops every inventory and every cached count; the
     * accessors call it only while the maps are null.
     */
    public static void init() {
        inventories = new DictionaryKeyValue();
        itemCounts = new DictionaryKeyValue();
    }

    /**
     * Gives a player of the new level an empty inventory.
     */
    public static void initialize(Player player) {
        if (inventories == null) {
            init();
        }
        // Replaces any inventory already stored under this index, so guns from a previous level do
        // not carry over.
        inventories.put(player.playerIndex, new PlayerInventory(player));
    }

    public static PlayerInventory getFor(Player player) {
        if (inventories == null) {
            init();
        }
        // A missing entry is created and stored here, so getFor never returns null and later calls
        // see the same instance.
        PlayerInventory inventory = (PlayerInventory) inventories.get(player.playerIndex);
        if (inventory == null) {
            inventory = new PlayerInventory(player);
            inventories.put(player.playerIndex, inventory);
        }
        return inventory;
    }

    public static Item getEquipped(Player player) {
        return getFor(player).equipped;
    }

    public static void addGun(Gun gun, Player player) {
        PlayerInventory inventory = getFor(player);
        // The contains check keeps duplicates out, so equipping the same gun twice lists it once.
        if (!inventory.guns.contains(gun)) {
            inventory.guns.add(gun);
        }
    }

    public static void equipGun(Gun gun, Player player) {
        // Listing the gun first lets restorePlayer reload it later; it is recorded here before the
        // Player is told to hold it.
        addGun(gun, player);
        getFor(player).equippedGun = gun;
        player.equipGun(gun);
    }

    /**
     * The gun in hand gets its full ammo back.
     */
    public void refillAmmo() {
        if (equippedGun != null) {
            equippedGun.reload();
        }
    }

    /**
     * Remembers the slot a secondary gun goes in, with its sound and icon.
     */
    public static void setSecondaryGun(int slot, String soundName, String iconName) {
        secondarySlot = slot;
        secondarySound = soundName;
        secondaryIcon = iconName;
    }

    /**
     * Number of an owned item; the player argument is accepted for per-player items and may be
     * null for the shared ones.
     */
    public static int getItemCount(String itemName, Player player) {
        if (itemCounts == null) {
            init();
        }
        Integer count = (Integer) itemCounts.get(itemName);
        if (count == null) {
            // Counts are stored as text; an absent key reads as "0", so an unseen item counts 0
            // and is cached as such.
            count = Integer.parseInt(Storage.getString("inventory_" + itemName, "0"));
            itemCounts.put(itemName, count);
        }
        return count;
    }

    /**
     * Gives machine gun drones; when persist is set the new count is saved.
     */
    public static void grantDrone(int count, boolean persist, Player player) {
        // getItemCount also creates itemCounts when needed, so the put below has a map. Example:
        // stored "2" plus count 3 gives 5, cached at once; with persist false, Storage keeps "2",
        // so after a restart the count reads 2 again.
        int total = getItemCount("machineGunDrone", player) + count;
        itemCounts.put("machineGunDrone", total);
        if (persist) {
            Storage.putString("inventory_machineGunDrone", total + "");
        }
    }

    /**
     * Leaving a level: the guns are reloaded and the tried gun is put away.
     */
    public static void restorePlayer(Player player) {
        PlayerInventory inventory = getFor(player);
        for (int i = 0; i < inventory.guns.size(); i++) {
            ((Gun) inventory.guns.get(i)).reload();
        }
        inventory.equippedGun = null;
        player.equipGun(null);
    }

    /**
     * Takes the equipment away from one player, or from all when player is null.
     */
    public static void reset(Player player) {
        if (inventories == null) {
            return;
        }
        if (player != null) {
            // getFor creates an inventory for an unknown player before clearing it, so the result
            // is always an empty inventory under that index.
            getFor(player).clear();
            return;
        }
        Object[] keys = inventories.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            ((PlayerInventory) inventories.get(keys[i])).clear();
        }
    }

    public static void reset() {
        if (inventories != null) {
            // The next getFor builds fresh inventories; cached item counts in itemCounts are kept.
            inventories.clear();
        }
        secondarySlot = -1;
        secondarySound = null;
        secondaryIcon = null;
    }

    public void clear() {
        guns.clear();
        equippedGun = null;
        // A new Item rather than a change to the old one, so an Item taken earlier from
        // getEquipped keeps its name and type.
        equipped = new Item(null, 0);
    }
}
