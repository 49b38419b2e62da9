/*
 * Collision shape that follows a Spine skeleton. SkeletonBounds holds the world polygons of the
 * skeleton's bounding-box attachments and the box around them, and every test and bound here reads
 * from it. update() recomputes both from the skeleton's current pose, so it has to run after the
 * skeleton is posed each frame; otherwise tests see the previous pose. Point tests reject on the
 * enclosing box before testing the polygons. Collision with another shape rejects on bounds first,
 * then compares every own polygon with every polygon of the other shape.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

/**
 * Collision from the bounding-box attachments of a Spine skeleton, read through Spine's
 * SkeletonBounds. Each box is named, so touch handling asks which box is under a point.
 */
public class CollisionSpine extends Collision {
    public Skeleton skeleton;
    public SkeletonBounds skeletonBounds;
    public Color color = new Color(1f, 0f, 0f, 1f);
    public boolean disposing;
    /** Scratch end points for segment tests. */
    public Point lineStartA = new Point(0, 0);
    public Point lineEndA = new Point(0, 0);
    public Point lineStartB = new Point(0, 0);
    public Point lineEndB = new Point(0, 0);

    public CollisionSpine(Skeleton skeleton) {
        this.skeleton = skeleton;
        this.skeletonBounds = new SkeletonBounds();
        setViews(null, null, this);
        // Without a skeleton the bounds start empty.
        if (skeleton != null) {
            skeletonBounds.update(skeleton, true);
        }
    }

    @Override
    public void update() {
        // The true argument also recomputes the enclosing box that the bound getters and the aabb
        // checks read.
        skeletonBounds.update(skeleton, true);
    }

    /** Name of the bounding box under the point, or "" when there is none. */
    public String getAttachmentNameAt(float x, float y) {
        if (skeletonBounds.aabbContainsPoint(x, y)) {
            // containsPoint returns the first box whose polygon holds the point, so where boxes
            // overlap, the earlier one in the skeleton's list wins.
            BoundingBoxAttachment box = skeletonBounds.containsPoint(x, y);
            if (box != null) {
                return box.getName();
            }
        }
        return "";
    }

    @Override
    public boolean isInside(float x, float y) {
        return skeletonBounds.aabbContainsPoint(x, y) && skeletonBounds.containsPoint(x, y) != null;
    }

    @Override
    public float[][] outline() {
        Array<FloatArray> polygons = skeletonBounds.getPolygons();
        float[][] result = new float[polygons.size][];
        for (int i = 0; i < polygons.size; i++) {
            // toArray gives exactly size floats, so spare capacity in the backing array never
            // reaches callers.
            result[i] = polygons.get(i).toArray();
        }
        return result;
    }

    @Override
    public boolean isCollidingWith(Collision other) {
        // CollisionSpineAABB is a CollisionSpine too, and its outline is one box, so this branch
        // tests against that box.
        if (other instanceof CollisionSpine) {
            if (!boundsOverlap(other)) {
                return false;
            }
            return polygonsOverlap(other.outline());
        }
        if (other instanceof CollisionAABB) {
            CollisionAABB box = (CollisionAABB) other;
            if (!boundsOverlap(box)) {
                return false;
            }
            // The axis-aligned box becomes a four-corner polygon so the same polygon test serves
            // it.
            return polygonsOverlap(new float[][]{CollisionUtils.box(box.left, box.top, box.right, box.bottom)});
        }
        if (other instanceof CollisionPoly) {
            if (!boundsOverlap(other)) {
                return false;
            }
            return polygonsOverlap(other.outline());
        }
        // Shapes of other types answer from their own side.
        return other.isCollidingWith(this);
    }

    /**
     * True as soon as any own polygon overlaps any given one; the work grows with the product of
     * the two polygon counts.
     */
    private boolean polygonsOverlap(float[][] others) {
        float[][] mine = outline();
        for (float[] a : mine) {
            for (float[] b : others) {
                if (CollisionUtils.polygonsOverlap(a, b)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public float getLeft() {
        return skeletonBounds.getMinX();
    }

    @Override
    public float getRight() {
        return skeletonBounds.getMaxX();
    }

    @Override
    public float getTop() {
        // Top is the smaller y and bottom the larger, so y grows downwards in these bounds.
        return skeletonBounds.getMinY();
    }

    @Override
    public float getBottom() {
        return skeletonBounds.getMaxY();
    }

    @Override
    public float getWidth() {
        return skeletonBounds.getWidth();
    }

    @Override
    public float getHeight() {
        return skeletonBounds.getHeight();
    }

    @Override
    public float getOriginY() {
        return skeleton.getY();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPoint) {
        if (Debug.drawCollisions) {
            Array<FloatArray> polygons = skeletonBounds.getPolygons();
            for (int i = 0; i < polygons.size; i++) {
                FloatArray f = polygons.get(i);
                // items may be longer than size, so the point count size / 2 is passed. Colour
                // parts 0..1 become 0..255, so the default red gives 255, 0, 0, 255. The negative
                // camera position shifts the polyline into screen space.
                Bitmap.drawPolyline(batch, f.items, 3, f.size / 2, (int) (color.r * 255), (int) (color.g * 255), (int) (color.b * 255), (int) (color.a * 255), -cameraPoint.x, -cameraPoint.y);
            }
        }
    }

    @Override
    public void deallocate() {
        // Going through dispose lets subclasses that override it clear their own references as
        // well.
        dispose();
    }

    public void dispose() {
        skeleton = null;
        skeletonBounds = null;
    }
}
