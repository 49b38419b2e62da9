/*
 * Wraps a raw HashMap with typed accessors, so iteration follows HashMap order and casts to K or V
 * are unchecked.
 */
package com.taltavik.riextensions.utilities;

import java.util.HashMap;
import java.util.Iterator;

public class DictionaryKeyValue<K, V> {

    public HashMap map = new HashMap<>();
    public boolean ordered = true;

    public void clear() {
        map.clear();
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public V getValue(Object key) {
        // Because the cast is unchecked, a wrongly typed value fails where the caller uses it, not
        // here.
        return (V) map.get(key);
    }
    public Object[] toArray() {
        // Copies the values, in HashMap iteration order, into an array sized to the entry count.
        Iterator<V> i = map.values().iterator();
        Object[] arr = new Object[map.size()];
        int ii = 0;
        while (i.hasNext()) {
            if (ii >= arr.length)
                arr = Utility.expandArray(arr, 1);
            arr[ii] = i.next();
            ii++;
        }

        return arr;
    }

    public com.taltavik.ext_gamemanager.Iterator keyIterator() {
        Iterator<K> i = map.keySet().iterator();
        return new com.taltavik.ext_gamemanager.Iterator<K>(i);
    }


    public void put(K key, V value) {
        if (map.containsKey(key)) {

        }

        // An existing key is overwritten, and a null key is accepted as HashMap allows.
        map.put(key, value);

    }

    @Override
    public String toString() {
        return map.toString();
    }
}
