/*
 * Shop entry for stock items. It loads the common item data through Information, then sets
 * repeatable so the item stays buyable after earlier purchases.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;

/**
 * Stock items (category 4) that are used up in play: each purchase adds the item's amount, up to
 * the most the player may hold (maxUpgrade), and they can be bought again once used.
 */
public class ConsumableItems extends Information {

    public ConsumableItems(String id, int category) {
        super(id, category);
    }

    @Override
    public void load(JsonValue json, int category, JsonValue itemInfo) {
        super.load(json, category, itemInfo);
        repeatable = true;
    }
}
