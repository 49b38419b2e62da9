/*
 * The list and the pending queue are kept apart. size, get and getFirst see only the list, so
 * queued objects are not counted until flush moves them in.
 */
package com.taltavik.platform;

/**
 * List of live objects (map entities, particles) that may grow while it is being walked. Between
 * resetIterator() and flush(), and for addObject() at any time, new objects wait in a queue and
 * join the list at flush(), so a walk over getList() never sees the list change under it.
 */
public class LinkedList<T> {

    public java.util.LinkedList<T> list = new java.util.LinkedList<T>();
    public java.util.ArrayList<T> pending = new java.util.ArrayList<T>();
    public boolean iterating;

    public void add(T object) {
        // Outside a walk an add goes straight in, unlike addObject, which always queues.
        if (iterating) {
            pending.add(object);
        } else {
            list.add(object);
        }
    }

    /**
     * Queues the object; it joins the list at the next flush().
     */
    public void addObject(T object) {
        pending.add(object);
    }

    /**
     * Starts a walk of the list: objects added from now on wait until flush().
     */
    public void resetIterator() {
        iterating = true;
    }

    /**
     * Ends the walk and appends the queued objects in the order they were added.
     */
    public void flush() {
        iterating = false;
        // Objects queued during a walk, say A then B, end up at the end of the list as A, B.
        list.addAll(pending);
        pending.clear();
    }

    public java.util.LinkedList<T> getList() {
        return list;
    }

    public T get(int index) {
        return list.get(index);
    }

    public T getFirst() {
        // On an empty list java.util.LinkedList.getFirst throws NoSuchElementException.
        return list.getFirst();
    }

    public void remove(T object) {
        // Tries the list first and then the queue, so an object added and removed during one walk
        // never joins.
        if (!list.remove(object)) {
            pending.remove(object);
        }
    }

    public int size() {
        return list.size();
    }
}
