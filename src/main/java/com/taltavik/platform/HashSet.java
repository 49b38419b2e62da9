/*
 * Wraps java.util.LinkedHashSet: adding an object already present changes nothing and keeps its
 * first position, and iterator wraps the set's own iterator.
 */
package com.taltavik.platform;

import com.taltavik.ext_gamemanager.Iterator;

/**
 * A set of distinct objects (entities of a grid cell, shared bounds of decorations). Iteration
 * follows the order of insertion.
 */
public class HashSet<T> {

    public java.util.LinkedHashSet<T> set = new java.util.LinkedHashSet<T>();

    public void add(T object) {
        set.add(object);
    }

    public void remove(T object) {
        set.remove(object);
    }

    public void clear() {
        set.clear();
    }

    public int size() {
        return set.size();
    }

    public Iterator<T> iterator() {
        return new Iterator<T>(set.iterator());
    }
}
