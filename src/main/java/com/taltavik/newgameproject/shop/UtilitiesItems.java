/*
 * A shop item kind that loads like any other Information but is never repeatable.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;

/**
 * Utilities (category 5): lasting improvements bought once, such as an extra loadout slot.
 */
public class UtilitiesItems extends Information {

    public UtilitiesItems(String id, int category) {
        super(id, category);
    }

    @Override
    public void load(JsonValue json, int category, JsonValue itemInfo) {
        super.load(json, category, itemInfo);
        // Set after super.load, so it overrides whatever the item data said.
        repeatable = false;
    }
}
