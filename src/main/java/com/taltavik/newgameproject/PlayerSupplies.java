/*
 * Keeps a table of supply maps keyed by player index, plus a shared default map that getGun uses
 * when no player is given. allocate must run before any registration. The first registered player
 * receives the default map object itself, so that player's entries and the defaults are one map,
 * while each later player gets a fresh empty map.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class PlayerSupplies {

    public static DictionaryKeyValue playerSupplies;
    public static DictionaryKeyValue defaultSupplies;

    public static void registerPlayer(Player p) {

        initPlayerSupplies(p);
    }

    public static void initPlayerSupplies(Player p) {
        // An empty table means this is the first registration since allocate.
        if (playerSupplies.size() == 0) {
            playerSupplies.put(p.playerIndex, defaultSupplies);
        } else {
            DictionaryKeyValue map = newSupplyMap();
            playerSupplies.put(p.playerIndex, map);
        }
    }

    public static DictionaryKeyValue newSupplyMap() {
        return new DictionaryKeyValue();
    }


    public static Gun getGun(Player p, int gunType) {
        if (p == null) return (Gun) defaultSupplies.get(gunType);
        return (Gun) ((DictionaryKeyValue) playerSupplies.get(p.playerIndex)).get(gunType);
    }

    public static void deallocate() {

        if (playerSupplies != null) {

            playerSupplies.clear();
        }

        if (playerSupplies != null) {
            defaultSupplies.clear();
        }
    }

    public static void allocate() {
        playerSupplies = new DictionaryKeyValue();
        defaultSupplies = newSupplyMap();
    }

    public static void setupPlayer(Player player) {
        registerPlayer(player);
    }
}
