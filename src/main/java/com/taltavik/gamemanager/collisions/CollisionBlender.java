/*
 * Compound shape built once from a flat shape array. Its box view always exists and supplies the
 * edges; its polygon view is created only when the array holds more than four values. update moves
 * both views by the owner's position. Every test rejects on the box before asking the polygon, so
 * the polygon decides only the cases the box lets through.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Blends a box and, for a shaped object, a polygon, both following the owner: the box gives the
 * quick reject and the bounds, the polygon the exact outline. Four values are box offsets
 * (left, top, right, bottom) from the owner's position; more are the polygon's x,y points
 * relative to it.
 */
public class CollisionBlender extends Collision {
    public GameObject owner;
    /** Offsets of the box from the owner's position: left, top, right, bottom. */
    public float[] boxOffsets;

    public CollisionBlender(GameObject owner, float[] shape) {
        this.owner = owner;
        CollisionPoly outlinePoly = null;
        // With an odd length the last value is dropped, because vertices.length is length / 2.
        // owner must be non-null here, since its name and position are read.
        if (shape != null && shape.length > 4) {
            float[][] vertices = new float[shape.length / 2][];
            // The offsets start at the extremes so the first vertex sets each bound. After the
            // loop they are the polygon's local bounds.
            boxOffsets = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (int i = 0; i < vertices.length; i++) {
                float x = shape[i * 2], y = shape[i * 2 + 1];
                vertices[i] = new float[]{x, y};
                boxOffsets[0] = Math.min(boxOffsets[0], x);
                boxOffsets[1] = Math.min(boxOffsets[1], y);
                boxOffsets[2] = Math.max(boxOffsets[2], x);
                boxOffsets[3] = Math.max(boxOffsets[3], y);
            }
            // The bounds are passed as zero. The update call at the end of the constructor sets
            // the position, and that recomputes them from the points.
            outlinePoly = new CollisionPoly(owner.name,
                    new float[]{owner.position.x, owner.position.y}, vertices,
                    0, 0, 0, 0, new DictionaryKeyValue());
        } else if (shape != null && shape.length == 4) {
            // Cloned, so later writes to the caller's array do not move the box.
            boxOffsets = shape.clone();
        } else {
            // No usable shape: the offsets are taken from the owner's current bounds relative to
            // its position, so the box keeps that size as the owner moves.
            boxOffsets = new float[]{owner.left - owner.position.x, owner.top - owner.position.y, owner.right - owner.position.x, owner.bottom - owner.position.y};
        }
        // The box view gets no owner, so its own update does nothing; this class writes the box
        // edges directly.
        setViews(new CollisionAABB(null), outlinePoly, null);
        update();
    }

    @Override
    public void update() {
        // Needs owner, which deallocate clears, so update must not run after deallocate.
        float x = owner.position.x, y = owner.position.y;
        collisionAABB.left = x + boxOffsets[0];
        collisionAABB.top = y + boxOffsets[1];
        collisionAABB.right = x + boxOffsets[2];
        collisionAABB.bottom = y + boxOffsets[3];
        if (collisionPoly != null) {
            // setPosition also recomputes the polygon's world bounds from its points.
            collisionPoly.setPosition(x, y);
        }
    }

    @Override
    public float getLeft() {
        return collisionAABB.left;
    }

    @Override
    public float getRight() {
        return collisionAABB.right;
    }

    @Override
    public float getTop() {
        return collisionAABB.top;
    }

    @Override
    public float getBottom() {
        return collisionAABB.bottom;
    }

    @Override
    public float getOriginY() {
        return owner.position.y;
    }

    @Override
    public float[][] outline() {
        return collisionPoly != null ? collisionPoly.outline() : collisionAABB.outline();
    }

    @Override
    public boolean isInside(float x, float y) {
        // The box check is the cheap reject. containsPoint then checks the polygon's own bounds
        // before the exact test.
        return collisionAABB.isInside(x, y) && (collisionPoly == null || collisionPoly.containsPoint(x, y));
    }

    @Override
    public boolean isCollidingWith(Collision other) {
        // Against a shape that is not a box, the box view hands the test to that shape, which
        // tests itself against the box.
        if (!collisionAABB.isCollidingWith(other)) {
            return false;
        }
        // Reached only once the box overlaps; without a polygon the box result stands.
        return collisionPoly == null || collisionPoly.isCollidingWith(other);
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPoint) {
        if (collisionPoly != null) {
            collisionPoly.paint(batch, cameraPoint);
        } else {
            collisionAABB.paint(batch, cameraPoint);
        }
    }

    @Override
    public void deallocate() {
        owner = null;
        collisionAABB.deallocate();
        if (collisionPoly != null) {
            // dispose clears the polygon's entity links, attached list and cells.
            collisionPoly.dispose();
        }
    }
}
