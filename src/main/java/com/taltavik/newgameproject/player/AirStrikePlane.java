/*
 * Holds only this static table; _initStatic swaps in an empty one, dropping every recorded hit.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * The air strike plane's shared hit table: every object one of its bombs has hit, keyed by UID,
 * so a pass damages each object once.
 */
public class AirStrikePlane {
    public static DictionaryKeyValue hitObjects = new DictionaryKeyValue();

    public static void _initStatic() {
        hitObjects = new DictionaryKeyValue();
    }
}
