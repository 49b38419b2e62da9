/*
 * Reduces Spine collision to one axis-aligned box: the outline, the point test and the overlap
 * test all come from the four bound getters. Those getters read the skeleton's enclosing box while
 * it has bounding boxes, and the owner's left, top, right and bottom otherwise; with no owner they
 * keep the skeleton's values. Width and height are recomputed from the getters, so they follow the
 * same fallback.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.GameObject;

/**
 * Spine collision tested by the box around all of the skeleton's bounding boxes rather than by
 * their outlines; while the skeleton shows no bounding box, the owner's bounds stand in.
 */
public class CollisionSpineAABB extends CollisionSpine {
    public GameObject owner;

    public CollisionSpineAABB(com.esotericsoftware.spine.Skeleton skeleton, GameObject owner) {
        super(skeleton);
        this.owner = owner;
    }

    private boolean hasBoxes() {
        return skeletonBounds.getBoundingBoxes().size > 0;
    }

    @Override
    public float[][] outline() {
        return new float[][]{CollisionUtils.box(getLeft(), getTop(), getRight(), getBottom())};
    }

    @Override
    public boolean isInside(float x, float y) {
        // Points on the edges count as inside.
        return x >= getLeft() && x <= getRight() && y >= getTop() && y <= getBottom();
    }

    @Override
    public boolean isCollidingWith(Collision other) {
        if (!boundsOverlap(other)) {
            return false;
        }
        // Two boxes whose bounds overlap already collide, so no polygon test is needed.
        if (other instanceof CollisionSpineAABB || other instanceof CollisionAABB) {
            return true;
        }
        if (other instanceof CollisionSpine || other instanceof CollisionPoly) {
            // Each outline polygon of the other shape is compared with this box, and the first
            // overlap settles it.
            for (float[] p : other.outline()) {
                if (CollisionUtils.polygonsOverlap(p, outline()[0])) {
                    return true;
                }
            }
            return false;
        }
        return other.isCollidingWith(this);
    }

    @Override
    public float getLeft() {
        return hasBoxes() || owner == null ? super.getLeft() : owner.left;
    }

    @Override
    public float getRight() {
        return hasBoxes() || owner == null ? super.getRight() : owner.right;
    }

    @Override
    public float getTop() {
        return hasBoxes() || owner == null ? super.getTop() : owner.top;
    }

    @Override
    public float getBottom() {
        return hasBoxes() || owner == null ? super.getBottom() : owner.bottom;
    }

    @Override
    public float getWidth() {
        return getRight() - getLeft();
    }

    @Override
    public float getHeight() {
        return getBottom() - getTop();
    }

    @Override
    public void dispose() {
        owner = null;
        super.dispose();
    }
}
