package com.taltavik.riextensions.utilities.collections;

import java.util.Arrays;

public class ArrayList<T> {

    public boolean ready = true;
    public java.util.ArrayList items = new java.util.ArrayList();

    /**
     * Appends in index order; passing this list to itself loops forever, since size grows on every
     * add.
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

    public void remove(T object) {
        items.remove(object);
    }

    public void removeAt(int index) {
        items.remove(index);
    }

    public int size() {
        return items.size();
    }

    // Copies the elements into a String array
    public T[] toArray() {
        Object[] arr = items.toArray();
        // The cast only succeeds when T is String; for any other element type the copy throws
        // ArrayStoreException at runtime.
        T[] s_arr = (T[]) (new String[arr.length]);
        System.arraycopy(arr, 0, s_arr, 0, arr.length);
        return s_arr;
    }

    public String toString() {
        return items.toString();
    }

}
