/*
 * A thin wrapper that passes each operation to a ConcurrentHashMap. Each single call is atomic,
 * but a sequence such as containsKey followed by get is not.
 */
package com.taltavik.riextensions.utilities.collections;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A dictionary that several threads may read and write at once, for state shared between the
 * render thread and loader or download threads. Null keys and values are not allowed.
 */
public class DictionaryKeyValueConcurrent<K, V> {

    public ConcurrentHashMap<K, V> map = new ConcurrentHashMap<K, V>();

    public void put(K key, V value) {
        // ConcurrentHashMap throws NullPointerException for a null key or value, and for null keys
        // in get, containsKey and remove.
        map.put(key, value);
    }

    public V get(K key) {
        return map.get(key);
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
     * A snapshot of the keys; keys() and values() are separate snapshots, so another thread may
     * change the map between the two calls.
     */
    public Object[] keys() {
        // The array reflects the map at some point during the call and may miss changes made at
        // the same time.
        return map.keySet().toArray();
    }

    public Object[] values() {
        return map.values().toArray();
    }

    public String toString() {
        return map.toString();
    }
}
