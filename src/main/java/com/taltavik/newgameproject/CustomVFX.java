package com.taltavik.newgameproject;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Effects defined by name in level data, resolved once to their VFXData. A new session starts
 * with none resolved.
 */
public class CustomVFX {
    public static DictionaryKeyValue<String, VFXData> resolved = new DictionaryKeyValue<>();

    public static void _initStatic() {
        resolved = new DictionaryKeyValue<>();
    }
}
