/*
 * A mutable pair of floats with only a static length helper; the fields start at zero and are set
 * directly.
 */
package com.taltavik.gamemanager;

/**
 * Plain 2D direction or offset, used where a value is measured rather than placed (a Point is a
 * position).
 */
public class Vector2 {
    public float x;
    public float y;

    /**
     * Euclidean length of the vector.
     */
    public static float length(Vector2 v) {
        return (float) Math.sqrt(v.x * v.x + v.y * v.y);
    }
}
