/*
 * Shop entry for a character. It reads the common item data through Information, then marks the
 * item not repeatable.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;

/**
 * Playable characters (category 0): bought once and then kept.
 */
public class CharacterItems extends Information {

    public CharacterItems(String id, int category) {
        super(id, category);
    }

    @Override
    public void load(JsonValue json, int category, JsonValue itemInfo) {
        super.load(json, category, itemInfo);
        repeatable = false;
    }
}
