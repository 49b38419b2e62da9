/*
 * Base collision shape that every concrete shape extends. Subclasses supply the world-space edges,
 * the origin, update, the tests and painting. The base derives width, height and offsets from
 * those edges and keeps the layer id in step with its name. Every outline query (line crossings,
 * segment crossings, nearest edge) goes through outline(). A subclass that overrides it, as the
 * polygon and the blender do, changes all those queries at once. The typed views and their alias
 * fields are written together by setViews, which each subclass constructor calls.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * Base of every collision shape. The typed views (collisionAABB, collisionPoly, collisionSpine)
 * point at the parts of this collision that have that shape, so a test can pick the fastest check
 * for the other side; a plain shape points one view at itself, a blender fills several.
 */
public abstract class Collision {
    /** Collision layer, an index into CollisionManager.collisionMatrix. */
    public int type;
    /**
     * Name given to setLayer. type holds the matching index, so writing only one of the two fields
     * leaves them out of step.
     */
    public String layerName;

    public CollisionAABB collisionAABB;
    public CollisionPoly collisionPoly;
    public CollisionSpine collisionSpine;
    /**
     * The same views under the other names callers read them by; setViews keeps them equal, and
     * no view is replaced after the shape is built.
     */
    public CollisionAABB aabb;
    public CollisionAABB bounds;
    public CollisionAABB shape;
    public CollisionAABB layerInfo;
    public CollisionPoly poly;
    public CollisionPoly polygon;

    /** Points the typed views, under every name, at the parts of this collision that have each shape. */
    protected final void setViews(CollisionAABB box, CollisionPoly polygonPart, CollisionSpine spinePart) {
        // The chained assignment makes all five box names refer to the same object, so a write
        // through any one of them is seen through the others.
        collisionAABB = aabb = bounds = shape = layerInfo = box;
        collisionPoly = poly = polygon = polygonPart;
        collisionSpine = spinePart;
    }

    /**
     * Refreshes the edges the getters return; each subclass reads them from a different source
     * (owner, offsets or points).
     */
    public abstract void update();

    public abstract float getLeft();

    public abstract float getRight();

    public abstract float getTop();

    public abstract float getBottom();

    public abstract boolean isInside(float x, float y);

    public abstract boolean isCollidingWith(Collision other);

    public abstract void paint(PolygonSpriteBatch batch, Point cameraPoint);

    public abstract void deallocate();

    /** World y the shape is placed at; the top and bottom offsets are measured from it. */
    public abstract float getOriginY();

    public float getWidth() {
        // y grows downward here: top is the smaller y and bottom the larger, as boundsOverlap and
        // isInside assume. So width and height are positive for a well-formed shape.
        return getRight() - getLeft();
    }

    public float getHeight() {
        return getBottom() - getTop();
    }

    /** Distance from the shape's origin up to its top edge. */
    public float getTopOffset() {
        // Example: origin y 100 and top 60 give an offset of 40.
        return getOriginY() - getTop();
    }

    /** Distance from the shape's origin to its bottom edge (negative below the origin). */
    public float getBottomOffset() {
        return getOriginY() - getBottom();
    }

    /** Puts this collision on the named layer; unknown names go to the ignoring layer. */
    public void setLayer(String layer) {
        layerName = layer;
        // getLayerId returns 0 for a null name or one not in LAYER_NAMES. Layer 0 has no 1 in its
        // matrix row, and the manager skips type 0 when collecting, so such a shape never pairs.
        type = CollisionManager.getLayerId(layer);
    }

    // Other names callers use for the layer, the tests and the edges.

    public void setTag(String layer) {
        setLayer(layer);
    }

    public void setCollisionType(String layer) {
        setLayer(layer);
    }

    public void setCollisionTag(String layer) {
        setLayer(layer);
    }

    public void setCollisionLayer(String layer) {
        setLayer(layer);
    }

    public void applyTag(String layer) {
        setLayer(layer);
    }

    public void draw(PolygonSpriteBatch batch, Point cameraPoint) {
        paint(batch, cameraPoint);
    }

    public float[] getYIntersections(float x) {
        // Keeps the null-on-miss result of getIntersectionsAtX.
        return getIntersectionsAtX(x);
    }

    public ArrayList getPolygonIntersections(Point start, Point end) {
        return intersectSegmentPoints(start, end);
    }

    public final boolean boundsOverlap(Collision other) {
        // The comparisons are inclusive, so shapes whose edges only touch (right equal to the
        // other's left) count as overlapping. This is only a box test; the exact shapes refine it.
        return getLeft() <= other.getRight() && getRight() >= other.getLeft()
                && getTop() <= other.getBottom() && getBottom() >= other.getTop();
    }

    /**
     * Y values where the vertical line at x crosses the shape's outline, sorted ascending; null
     * when the line misses the shape, as in CollisionSpine3D.
     */
    public float[] getIntersectionsAtX(float x) {
        float[] crossings = CollisionUtils.crossings(outline(), x, true);
        // An empty result becomes null, so callers must check for null rather than test the
        // length.
        return crossings.length == 0 ? null : crossings;
    }

    /** X values where the horizontal line at y crosses the shape's outline, sorted ascending; null on a miss. */
    public float[] getIntersectionsAtY(float y) {
        float[] crossings = CollisionUtils.crossings(outline(), y, false);
        return crossings.length == 0 ? null : crossings;
    }

    /** Points where the segment from start to end crosses the shape's outline, nearest first. */
    public ArrayList intersectSegmentPoints(Point start, Point end) {
        return CollisionUtils.segmentCrossings(outline(), start, end);
    }

    /**
     * First outline edge crossed by the segment from start to end: writes the edge's ends and the
     * crossing point, and returns whether there was one.
     */
    public boolean intersectsSegment(Point start, Point end, Point edgeStart, Point edgeEnd, Point intersection) {
        // Compares squared distances from start to pick the nearest crossing without a square
        // root. Float.MAX_VALUE is the marker for no hit yet.
        float best = Float.MAX_VALUE;
        // One scratch point is reused for every edge test. The out parameters are written only
        // when a closer hit is found, so they keep their old values when the method returns false.
        Point hit = new Point(0, 0);
        for (float[] p : outline()) {
            int n = p.length;
            // Steps through x,y pairs. (i + 2) % n and (i + 3) % n wrap the last vertex back to
            // the first, so the closing edge is tested too. Example: with four points n is 8, and
            // i = 6 pairs (p[6], p[7]) with (p[0], p[1]).
            for (int i = 0; i < n; i += 2) {
                if (CollisionUtils.segmentIntersection(start.x, start.y, end.x, end.y, p[i], p[i + 1], p[(i + 2) % n], p[(i + 3) % n], hit)) {
                    float dx = hit.x - start.x, dy = hit.y - start.y;
                    float d = dx * dx + dy * dy;
                    if (d < best) {
                        best = d;
                        edgeStart.set(p[i], p[i + 1]);
                        edgeEnd.set(p[(i + 2) % n], p[(i + 3) % n]);
                        intersection.set(hit.x, hit.y);
                    }
                }
            }
        }
        return best != Float.MAX_VALUE;
    }

    /**
     * Outline polygons of this shape in world space, each as x,y pairs. The default is the
     * bounding box.
     */
    public float[][] outline() {
        // Corners in the order top-left, top-right, bottom-right, bottom-left, which forms one
        // closed loop for the crossing helpers.
        return new float[][]{{getLeft(), getTop(), getRight(), getTop(), getRight(), getBottom(), getLeft(), getBottom()}};
    }
}
