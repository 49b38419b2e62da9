/*
 * Checks ObjectPool with three prebuilt Point instances, and NumberPool over five integers across
 * several rounds and after clear.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.platform.GameGDX;

import org.junit.After;
import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** ObjectPool hands out built instances and takes them back; NumberPool draws without repeats. */
public class PoolTest {

    @After
    public void resetStatics() {
        // Clears GameGDX.instance after each test, since the NumberPool test constructs a GameGDX.
        GameGDX.instance = null;
    }

    @Test
    public void objectPoolReusesReleasedInstancesAndRunsOut() {
        ObjectPool pool = new ObjectPool();
        pool.createPool(Point.class, 3);

        Set<Object> handedOut = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            Object point = pool.getObject(Point.class);
            assertTrue(point instanceof Point);
            assertTrue("each instance is handed out once", handedOut.add(point));
        }
        // After three takes the pool of three is empty, and a class that was never pooled also
        // returns null.
        assertNull("exhausted", pool.getObject(Point.class));
        assertNull("nothing pooled for this class", pool.getObject(Timer.class));

        Object released = handedOut.iterator().next();
        pool.returnObject(released);
        // Returning the same instance twice must not put it in the pool twice.
        pool.returnObject(released);
        assertSame(released, pool.getObject(Point.class));
        assertNull("a double release gives the instance back once", pool.getObject(Point.class));
        // getPoolSize counts all instances built, not the free ones: it is still 3 while every
        // instance is taken.
        assertEquals(3, pool.getPoolSize(Point.class));
    }

    @Test
    public void numberPoolDrawsEveryValueOncePerRound() {
        new GameGDX(null);
        Integer[] values = {10, 20, 30, 40, 50};
        NumberPool<Integer> pool = new NumberPool<>(values);
        // Three full rounds of five draws; each round must yield all five values with no repeats.
        for (int round = 0; round < 3; round++) {
            Set<Integer> drawn = new HashSet<>();
            for (int i = 0; i < values.length; i++) {
                Integer value = pool.getNext();
                assertNotNull(value);
                assertTrue("no repeat within a round", drawn.add(value));
            }
            assertEquals(5, drawn.size());
        }
        // One draw leaves a round partly used, so clear must start a fresh round in which all five
        // values come out again.
        pool.getNext();
        pool.clear();
        Set<Integer> afterClear = new HashSet<>();
        for (int i = 0; i < values.length; i++) {
            assertTrue(afterClear.add(pool.getNext()));
        }
        // A pool with no values returns null instead of throwing.
        assertNull(new NumberPool<>(new String[0]).getNext());
    }
}
