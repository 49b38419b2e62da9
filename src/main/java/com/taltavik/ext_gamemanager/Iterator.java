/*
 * Wraps any java.util.Iterator and forwards hasNext, next and remove unchanged, so its behaviour
 * at the end of the collection and on remove is the source's.
 */
package com.taltavik.ext_gamemanager;

/**
 * Walks the keys or elements of the project's own collections (ArrayList, DictionaryKeyValue,
 * HashSet). remove() drops the element last returned from the underlying collection, so callers
 * can prune while iterating.
 */
public class Iterator<T> implements java.util.Iterator<T> {

    public java.util.Iterator<T> source;

    public Iterator(java.util.Iterator<T> source) {
        this.source = source;
    }

    public Iterator(Iterable<T> collection) {
        // Takes the collection's own iterator, so remove works only if that iterator supports it.
        this(collection.iterator());
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public T next() {
        return source.next();
    }

    @Override
    public void remove() {
        // Delegates directly, so calling remove before next, or twice, fails however the source
        // fails.
        source.remove();
    }
}
