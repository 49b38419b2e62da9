/*
 * Wraps one java.util.ArrayList, which each constructor creates and stores in both items and list,
 * and forwards every operation to it under several alias names such as addElement, addArray, count
 * and removeElement. Elements sit untyped in the raw backing list and are cast to T only when read
 * through get or toArray.
 */
package com.taltavik.riextensions.utilities.collections;

import java.util.Arrays;

public class ArrayList<T> {

    public boolean ready = true;
    public java.util.ArrayList items;
    // The same backing list as items, under the name some callers use.
    public java.util.ArrayList list;

    public ArrayList() {
        list = items = new java.util.ArrayList();
    }

    public ArrayList(int initialCapacity) {
        list = items = new java.util.ArrayList(initialCapacity);
    }

    /**
     * Appends each element of the other wrapper after the existing ones, in index order, reading
     * each through that wrapper's get.
     */
    public void addAllFrom(ArrayList objects) {
        for (int i = 0; i < objects.size(); i++) {
            items.add(objects.get(i));
        }
    }

    public void addAll(T[] objects) {
        items.addAll(Arrays.asList(objects));
    }

    public void add(T object) {
        items.add(object);
    }

    public void addElement(T object) { add(object); }

    public void addArray(T[] objects) { addAll(objects); }

    /**
     * Shifts the element at index and every later one up by one; index may equal size() to append
     * at the end.
     */
    public void insert(int index, T object) {
        items.add(index, object);
    }

    public void set(int index, T object) {
        items.set(index, object);
    }

    public int indexOf(T object) {
        return items.indexOf(object);
    }

    public com.taltavik.ext_gamemanager.Iterator<T> iterator() {
        return new com.taltavik.ext_gamemanager.Iterator<T>(items.iterator());
    }

    public boolean contains(T object) {
        return items.contains(object);
    }

    public T get(int index) {
        return (T) items.get(index);
    }

    public int count() {
        return size();
    }

    public void clear() {
        items.clear();
    }

    /**
     * Removes the first element equal to object; because T erases to Object, a boxed int such as 0
     * is matched as a value here, and removeAt is the call that takes a position.
     */
    public void remove(T object) {
        items.remove(object);
    }

    public void removeElement(T object) { remove(object); }

    public void removeAt(int index) {
        items.remove(index);
    }

    public int size() {
        return items.size();
    }

    // Copies the elements into a String array
    public T[] toArray() {
        Object[] arr = items.toArray();
        T[] s_arr = (T[]) (new String[arr.length]);
        System.arraycopy(arr, 0, s_arr, 0, arr.length);
        return s_arr;
    }

    public String toString() {
        return items.toString();
    }

}
