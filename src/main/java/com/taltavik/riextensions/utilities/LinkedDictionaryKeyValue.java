/*
 * Wraps a LinkedHashMap from name to DictionaryKeyValue, with every method synchronized on the
 * instance.
 */
package com.taltavik.riextensions.utilities;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.LinkedHashMap;

/**
 * Events queued by name with their parameters, kept in the order they were first queued.
 */
public class LinkedDictionaryKeyValue {

    public final LinkedHashMap<String, DictionaryKeyValue> map = new LinkedHashMap<>();

    public synchronized void put(String key, DictionaryKeyValue value) {
        // Putting an existing key replaces its value but keeps its first position, because
        // LinkedHashMap keeps insertion order.
        map.put(key, value);
    }

    public synchronized DictionaryKeyValue get(String key) {
        return map.get(key);
    }

    public synchronized Object[] keys() {
        // Returns a copied array, so callers can walk it while other threads add entries.
        return map.keySet().toArray();
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized void clear() {
        map.clear();
    }
}
