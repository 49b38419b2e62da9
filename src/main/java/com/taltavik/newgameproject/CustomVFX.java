/*
 * Map-defined effects share one static table that maps each name to its VFXData. _initStatic swaps
 * in an empty table, so a new session resolves every name again.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Base of the effects defined by name in level data; such effects keep running while the entity
 * editor freezes the map. Names are resolved once to their VFXData, and a new session starts with
 * none resolved.
 */
public abstract class CustomVFX extends GameObject {
    /**
     * The table is static, so a lookup made for one effect serves every later effect until
     * _initStatic replaces it.
     */
    public static DictionaryKeyValue<String, VFXData> resolved = new DictionaryKeyValue<>();

    public CustomVFX(int id, EntityMapInfo info) {
        super(id, info);
    }

    public static void _initStatic() {
        resolved = new DictionaryKeyValue<>();
    }
}
