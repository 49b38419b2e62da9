/*
 * Makes every lasting purchase one-time after the common load, and extends give so that delivering
 * an item with the id "removeAds", in any letter case, also turns off ads through Game.removeAds.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.Game;

/**
 * Lasting store purchases (category 10), such as removing ads or doubling cash: bought once and
 * restored from the store's receipts. Buying "removeAds" turns the ads off at once.
 */
public class NonConsumables extends Information {

    public NonConsumables(String id, int category) {
        super(id, category);
    }

    @Override
    public void load(JsonValue json, int category, JsonValue itemInfo) {
        super.load(json, category, itemInfo);
        // Overrides the json, so once bought, an item without levels answers 5 in getAvailability.
        repeatable = false;
    }

    @Override
    public void give(int count) {
        super.give(count);
        if (id.equalsIgnoreCase("removeAds")) {
            Game.removeAds();
        }
    }
}
