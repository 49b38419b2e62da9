/*
 * Forces every gadget to be repeatable after the common load, whatever its json says, so a gadget
 * without a level table is handled as a stock item capped at maxUpgrade.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;

/**
 * Gadgets (category 9), such as air strikes and lives: stock items the player carries into a level
 * in the tertiary loadout slot, bought again once used.
 */
public class Gadgets extends Information {

    public Gadgets(String id, int category) {
        super(id, category);
    }

    @Override
    public void load(JsonValue json, int category, JsonValue itemInfo) {
        super.load(json, category, itemInfo);
        repeatable = true;
    }
}
