/*
 * Random draw without repeats over an array of values, kept as a list of undrawn indices that
 * shrinks by swapping each drawn index out.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.PlatformService;

/**
 * Draws the given values in random order without repeats: every value comes once before any
 * comes again, then the pool refills itself.
 */
public class NumberPool<T> {
    public final T[] values;
    /**
     * Indices into values not drawn yet in this round; the first remainingCount are valid.
     */
    public final int[] remaining;
    public int remainingCount;

    public NumberPool(T[] values) {
        this.values = values;
        this.remaining = new int[values.length];
        refill();
    }

    public final void refill() {
        for (int i = 0; i < remaining.length; i++) {
            remaining[i] = i;
        }
        remainingCount = remaining.length;
    }

    /**
     * A value not drawn yet in this round, or null for an empty pool.
     */
    public T getNext() {
        // An empty array returns null before refill, so no pick is ever made from zero.
        if (values.length == 0) {
            return null;
        }
        if (remainingCount == 0) {
            refill();
        }
        int pick = PlatformService.randomIntBelow(remainingCount);
        int index = remaining[pick];
        // Moves the last undrawn index into the drawn slot: remaining 0,1,2,3 with pick 1 returns
        // values[1] and leaves 0,3,2 as the first three.
        remaining[pick] = remaining[remainingCount - 1];
        remainingCount--;
        return values[index];
    }

    public T next() { return getNext(); }

    /**
     * Starts a new round: every value can be drawn again.
     */
    public void clear() {
        refill();
    }
}
