/*
 * Wraps a raw HashMap with typed accessors and many alias names that forward to a few core
 * methods. keys() and values() copy the current entries into new arrays sized to size() and typed
 * by newArrayFor, so later map changes do not reach those arrays; their order is the HashMap's
 * iteration order, which is unspecified.
 */
package com.taltavik.riextensions.utilities.collections;

import com.taltavik.riextensions.utilities.Utility;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;

public class DictionaryKeyValue<K,V> {

    public boolean ready = true;
    public HashMap map;

    public DictionaryKeyValue() {
        map = new HashMap();
    }

    public DictionaryKeyValue(int initialCapacity) {
        map = new HashMap(initialCapacity);
    }

    public void clear() {
        map.clear();
    }

    public boolean hasKey(K k) {
        return map.containsKey(k);
    }

    public boolean containsKey(K k) { return hasKey(k); }

    public boolean contains(K k) { return hasKey(k); }

    public V get(K k) {
        return (V) map.get(k);
    }

    public V getValue(K k) { return get(k); }

    public V getOrDefault(K k, V ifNotFoundValue) {
        V obj = (V) map.get(k);
        // A key stored with a null value counts as absent here: after put(k, null),
        // getOrDefault(k, d) returns d even though hasKey(k) is true.
        if (obj == null) {
            return ifNotFoundValue;
        }
        return obj;
    }

    public K[] keys() {
        Iterator it = map.keySet().iterator();
        // Backing arrays use the nearest common class of the entries; an empty or all-null map
        // yields a plain Object[].
        K[] ss = (K[]) newArrayFor(map.keySet(), size());
        // The keySet iterator yields exactly size() keys, so every slot of ss is filled and i ends
        // at ss.length.
        int i = 0;
        while (it.hasNext()) {
            ss[i] = (K) it.next();
            ++i;
        }
        return ss;
    }

    public Object[] getKeys() { return keys(); }

    public Object[] getAllKeys() { return keys(); }

    public V[] values() {
        Iterator it = map.values().iterator();
        V[] vs = (V[]) newArrayFor(map.values(), size());
        int i = 0;
        while (it.hasNext()) {
            if (i >= vs.length) vs = (V[]) Utility.expandArray(vs, 1);
            vs[i++] = (V) it.next();
        }
        return vs;
    }

    public Object[] getValues() { return values(); }

    public Object[] getAllValues() { return values(); }

    public Object[] toArray() { return values(); }

    public Object[] valuesToArray() { return values(); }

    public com.taltavik.ext_gamemanager.Iterator keyIterator()
    {
        return new com.taltavik.ext_gamemanager.Iterator<>(map.keySet().iterator());
    }

    public com.taltavik.ext_gamemanager.Iterator iterator() { return keyIterator(); }

    /**
     * Stores v under k, replacing any value already held for that key.
     */
    public void put(K k, V v) {
        if (map.containsKey(k)) {
        }
        map.put(k, v);
    }

    /**
     * Copies every entry of data's map into this one; on a shared key the value from data replaces
     * the current one.
     */
    public void putAll(DictionaryKeyValue<K,V> data) {
        map.putAll(data.map);
    }

    public V remove(K k) {
        return (V) map.remove(k);
    }

    public int size() {
        return map.size();
    }

    public int getSize() { return size(); }

    public void removeAll() { clear(); }

    public String toString() {
        return map.toString();
    }

    /**
     * Starts at the class of the first non-null element and climbs superclasses until that class
     * is assignable from each later element's class. Integer and Double climb from Integer to
     * Number; String and StringBuilder reach Object, since interfaces are never tried. The climb
     * ends at Object at worst.
     */
    private static Object[] newArrayFor(Iterable<?> items, int n) {
        Class<?> c = null;
        for (Object o : items) {
            if (o == null) continue;
            if (c == null) c = o.getClass();
            else while (!c.isAssignableFrom(o.getClass())) c = c.getSuperclass();
        }
        return (Object[]) Array.newInstance(c == null ? Object.class : c, n);
    }

}
