/*
 * Holds a mutable x, y, z triple for positions, velocities and offsets, changed in place through
 * set and zero so one object can be reused every frame.
 */
package com.taltavik.gamemanager;

/**
 * A mutable position or velocity in world (or screen) units. z carries the depth of map
 * entities and stays 0 for plain 2D points.
 */
public class Point {
    /**
     * Shared origin, passed where a draw call takes a camera point but nothing is offset.
     * Callers must not change it.
     */
    public static final Point ZERO = new Point();
    /**
     * ORIGIN and origin are the same object as ZERO, so a change made through any of the three
     * names moves all of them.
     */
    public static final Point ORIGIN = ZERO;
    public static final Point origin = ZERO;

    public float x;
    public float y;
    public float z;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point(Point other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    /**
     * Leaves z unchanged; the three-argument form also sets the depth.
     */
    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies x, y and z of the other point.
     */
    public void set(Point other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    public void setValue(float x, float y) { set(x, y); }

    public void copyFrom(Point other) { set(other); }

    public void setFrom(Point other) { set(other); }

    public void zero() {
        this.x = 0;
        this.y = 0;
        this.z = 0;
    }

    public void reset() { zero(); }

    /**
     * z counts as well: (0, 0, 5) is not zero.
     */
    public boolean isZero() {
        return x == 0 && y == 0 && z == 0;
    }

    /**
     * Points hold no resources; disposing zeroes the point so a stale reference reads the origin.
     */
    public void dispose() { zero(); }

    public void deallocate() { zero(); }

    public void release() { zero(); }

    @Override
    public String toString() {
        // Prints all three components, for example (1.0, 2.0, 0.0).
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
