/*
 * Bundles one face's interleaved vertex floats, its triangle indices and its texture, storing the
 * arrays as given rather than copying them.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * One textured face of a polygon decoration, ready for Bitmap's mesh drawing: five floats per
 * vertex (x, y, packed colour, u, v), the triangle indices, and the texture.
 */
public class PolygonFace {
    /**
     * A face with n vertices needs vertexData of length 5 * n, and each index counts vertices, not
     * floats.
     */
    public static final int FLOATS_PER_VERTEX = 5;

    public float[] vertexData;
    public short[] indices;
    public Bitmap bitmap;

    public PolygonFace(float[] vertexData, short[] indices, Bitmap bitmap) {
        this.vertexData = vertexData;
        this.indices = indices;
        this.bitmap = bitmap;
    }
}
