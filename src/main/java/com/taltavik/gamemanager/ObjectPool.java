/*
 * Keeps a list of prebuilt instances for each class, so play can reuse objects instead of
 * allocating them. createPool builds instances by reflection and adds them to the class's free
 * list, while poolSizes counts how many were built. getObject removes the last free instance, and
 * returnObject appends an instance again, keyed by its runtime class. The nine public table fields
 * all point at one dictionary, so a change made through any of these names shows under all the
 * others. getObject never builds more instances and answers null once the list is empty, so
 * callers must hand back each object they take.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Reuses objects instead of building new ones during play: a fixed number of instances of a class
 * is built up front (with its no-argument constructor), handed out with getObject and handed back
 * with returnObject. When every instance is out, getObject gives null.
 */
public class ObjectPool {
    /**
     * Class to the list of its free instances.
     */
    public final DictionaryKeyValue<Class, ArrayList> objectLists = new DictionaryKeyValue<>();
    /**
     * Class to the number of instances built for it.
     */
    public final DictionaryKeyValue<Class, Integer> poolSizes = new DictionaryKeyValue<>();

    // The same table under the names its callers use.
    public final DictionaryKeyValue<Class, ArrayList> objects = objectLists;
    public final DictionaryKeyValue<Class, ArrayList> objectMap = objectLists;
    public final DictionaryKeyValue<Class, ArrayList> objectTable = objectLists;
    public final DictionaryKeyValue<Class, ArrayList> entries = objectLists;
    public final DictionaryKeyValue<Class, ArrayList> items = objectLists;
    public final DictionaryKeyValue<Class, ArrayList> poolItems = objectLists;
    public final DictionaryKeyValue<Class, ArrayList> buckets = objectLists;
    public final DictionaryKeyValue<Class, ArrayList> pools = objectLists;

    /**
     * Builds count more instances of the class and adds them to its free list.
     */
    public void createPool(Class type, int count) {
        // An existing list is reused, so a second call for the same class adds to the instances
        // already there instead of replacing them.
        ArrayList free = objectLists.get(type);
        if (free == null) {
            free = new ArrayList();
            objectLists.put(type, free);
        }
        try {
            // getDeclaredConstructor with no arguments also finds a private constructor, and
            // setAccessible lets newInstance call it. A class without a no-argument constructor
            // ends in the IllegalStateException below.
            java.lang.reflect.Constructor constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            for (int i = 0; i < count; i++) {
                free.add(constructor.newInstance());
            }
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, such as a missing constructor, an abstract class or a
            // constructor that throws, is wrapped in an unchecked exception, so callers need not
            // catch checked exceptions.
            throw new IllegalStateException("Cannot pool " + type.getName() + ": " + e, e);
        }
        Integer built = poolSizes.get(type);
        // The count is cumulative: createPool(type, 10) followed by createPool(type, 5) gives a
        // pool size of 15.
        poolSizes.put(type, (built == null ? 0 : built) + count);
    }

    public void createObjects(Class type, int count) { createPool(type, count); }

    public void init(Class type, int count) { createPool(type, count); }

    public void preallocate(Class type, int count) { createPool(type, count); }

    public void prefill(Class type, int count) { createPool(type, count); }

    /**
     * Takes a free instance of the class out of the pool, or null when all are in use.
     */
    public Object getObject(Class type) {
        ArrayList free = objectLists.get(type);
        // Both a class that was never pooled and one whose instances are all handed out end here,
        // so the caller must handle null.
        if (free == null || free.size() == 0) {
            if (Debug.debugMode) {
                Debug.log("ObjectPool: no free " + type.getSimpleName());
            }
            return null;
        }
        // Takes the last entry, so the most recently returned object is the first one handed out
        // again.
        Object object = free.get(free.size() - 1);
        free.removeAt(free.size() - 1);
        return object;
    }

    public Object get(Class type) { return getObject(type); }

    public Object getNewObject(Class type) { return getObject(type); }

    public Object obtain(Class type) { return getObject(type); }

    /**
     * Puts an instance back into the free list of its class; returning it twice keeps one entry.
     */
    public void returnObject(Object object) {
        if (object == null) {
            return;
        }
        // Keys by the object's runtime class, so an instance of a subclass goes to the subclass's
        // own list, not to the list of the class it was requested for.
        ArrayList free = objectLists.get(object.getClass());
        if (free == null) {
            // An object of a class that was never pooled gets a new list here, but poolSizes is
            // left unchanged, so getPoolSize stays 0 for that class.
            free = new ArrayList();
            objectLists.put(object.getClass(), free);
        }
        if (!free.contains(object)) {
            free.add(object);
        }
    }

    public void release(Object object) { returnObject(object); }

    public void recycle(Object object) { returnObject(object); }

    /**
     * Together with getPoolSize this tells how many instances are in use: after createPool(type,
     * 10) and three getObject calls, this gives 7 against a size of 10.
     */
    public int getAvailableCount(Class type) {
        ArrayList free = objectLists.get(type);
        return free == null ? 0 : free.size();
    }

    /**
     * Number of instances built for the class, in use or free.
     */
    public int getPoolSize(Class type) {
        Integer built = poolSizes.get(type);
        return built == null ? 0 : built;
    }

    /**
     * Forgets every instance; the pool can be filled again afterwards.
     */
    public void clear() {
        // Takes the lists out as an array, empties each one, then drops the entries themselves.
        Object[] lists = objectLists.values();
        for (int i = 0; i < lists.length; i++) {
            ((ArrayList) lists[i]).clear();
        }
        // Every alias field references this one dictionary, so all of them are emptied too.
        // Instances already handed out are no longer counted, and returning one later starts a new
        // list for its class.
        objectLists.clear();
        poolSizes.clear();
    }

    public void deallocate() { clear(); }

    public void dispose() { clear(); }

    public void _deallocateClass() { clear(); }
}
