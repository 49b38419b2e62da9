/*
 * Axis-aligned box whose four edges are cached fields. update recomputes them from the owner, and
 * when there is no owner they stay as written. A box-against-box test compares the edges and the
 * depth ranges; any other shape is handed back to that shape's own test against this box.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

/**
 * Axis-aligned box. With a fixed size it is centred on the owner's position (plus the offset);
 * without one it copies the owner's bounds. A box without owner is written from outside (a
 * particle effect writes the extent of its particles into it).
 */
public class CollisionAABB extends Collision {
    public GameObject owner;
    public float left;
    public float right;
    public float top;
    public float bottom;
    public float offsetX;
    public float offsetY;
    public float fixedWidth;
    /**
     * A size of zero or less in either dimension makes update copy the owner's bounds instead of
     * centring a fixed box.
     */
    public float fixedHeight;
    /**
     * Depth range the box occupies; two boxes collide only where their ranges overlap. The
     * default range covers every depth.
     */
    public float minZ = -Float.MAX_VALUE;
    public float maxZ = Float.MAX_VALUE;

    public CollisionAABB(GameObject owner) {
        // A size of 0 by 0 selects the mode that copies the owner's bounds.
        this(owner, 0, 0);
    }

    public CollisionAABB(GameObject owner, int width, int height) {
        this.owner = owner;
        this.fixedWidth = width;
        this.fixedHeight = height;
        // A box is its own box view and has no polygon or spine part.
        setViews(this, null, null);
        // Edges are set from the owner at once. Without an owner they stay 0 until written from
        // outside.
        update();
    }

    public void setSize(float width, float height) {
        fixedWidth = width;
        fixedHeight = height;
        update();
    }

    @Override
    public void update() {
        if (owner == null) {
            return;
        }
        // Example: owner at (100, 50), offset (0, -10) and a fixed size of 20 by 30 give left 90,
        // right 110, top 25, bottom 55.
        if (fixedWidth > 0 && fixedHeight > 0) {
            float cx = owner.position.x + offsetX;
            float cy = owner.position.y + offsetY;
            left = cx - fixedWidth / 2;
            right = cx + fixedWidth / 2;
            top = cy - fixedHeight / 2;
            bottom = cy + fixedHeight / 2;
        } else {
            // The offset shifts the copied bounds but does not resize them.
            left = owner.left + offsetX;
            right = owner.right + offsetX;
            top = owner.top + offsetY;
            bottom = owner.bottom + offsetY;
        }
    }

    @Override
    public float getLeft() {
        return left;
    }

    @Override
    public float getRight() {
        return right;
    }

    @Override
    public float getTop() {
        return top;
    }

    @Override
    public float getBottom() {
        return bottom;
    }

    @Override
    public float getOriginY() {
        // A box without an owner uses its vertical centre; top 10 and bottom 30 give 20.
        return owner != null ? owner.position.y : (top + bottom) / 2;
    }

    @Override
    public boolean isInside(float x, float y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    @Override
    public boolean isCollidingWith(Collision other) {
        if (other instanceof CollisionAABB) {
            CollisionAABB box = (CollisionAABB) other;
            // The depth ranges are compared inclusively, like the edges. With the default ranges
            // any two boxes pass the depth check.
            return boundsOverlap(box) && minZ <= box.maxZ && box.minZ <= maxZ;
        }
        // Polygon, spine and blended shapes know how to test themselves against a box.
        return other.isCollidingWith(this);
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPoint) {
        if (Debug.drawCollisions) {
            Bitmap.drawRect(batch, left - cameraPoint.x, top - cameraPoint.y, right - left, bottom - top, 0, 255, 0, 255);
        }
    }

    @Override
    public void deallocate() {
        // Only the owner link is dropped. The edges keep their last values, and update returns
        // early from then on.
        owner = null;
    }
}
