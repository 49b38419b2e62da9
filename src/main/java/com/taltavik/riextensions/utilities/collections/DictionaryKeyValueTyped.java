/*
 * Generic wrapper that passes each call to a HashMap, with no locking of its own.
 */
package com.taltavik.riextensions.utilities.collections;

import java.util.HashMap;

/**
 * A DictionaryKeyValue whose values come back typed, so callers need no casts.
 */
public class DictionaryKeyValueTyped<K, V> {

    public HashMap<K, V> map;

    public DictionaryKeyValueTyped() {
        map = new HashMap<K, V>();
    }

    public DictionaryKeyValueTyped(int initialCapacity) {
        // The capacity hint avoids rehashing when the expected size is known in advance.
        map = new HashMap<K, V>(initialCapacity);
    }

    public void put(K key, V value) {
        map.put(key, value);
    }

    public V get(K key) {
        return map.get(key);
    }

    /**
     * The value, or the default when the key is missing or maps to null.
     */
    public V getOrDefault(K key, V defaultValue) {
        V value = map.get(key);
        // A key present with a null value also returns the default, unlike Map.getOrDefault.
        // Example: after put("a", null), getOrDefault("a", 5) returns 5.
        return value == null ? defaultValue : value;
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public V remove(K key) {
        return map.remove(key);
    }

    public void clear() {
        map.clear();
    }

    public int size() {
        return map.size();
    }

    /**
     * A snapshot of the keys, so the map may be changed while the result is walked.
     */
    public Object[] keys() {
        return map.keySet().toArray();
    }

    public Object[] getKeys() {
        // Returns the same snapshot as keys(), under a second name.
        return keys();
    }

    public Object[] values() {
        // The values come in the map's iteration order, which lines up with keys() only if the map
        // is unchanged between the two calls.
        return map.values().toArray();
    }

    public String toString() {
        return map.toString();
    }
}
