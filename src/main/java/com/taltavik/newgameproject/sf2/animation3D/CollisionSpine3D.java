/*
 * Tests collisions against the bounding polygons held in a Spine SkeletonBounds. update must
 * refresh those polygons from the skeleton before any query. Against another spine collision, it
 * checks AABB overlap, then edge crossings, then whether the other shape's vertices lie inside
 * this one. Against an AABB, it checks box overlap, then polygon edges against the box sides, then
 * box corners inside this shape and this shape's vertices inside the box. Line intersections at a
 * fixed x or y come back as four-slot arrays. y grows downward, so top is the minimum and bottom
 * the maximum.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.Bitmap;

public class CollisionSpine3D extends CollisionSpine {

    @Override
    public void dispose() {
        // The disposing flag makes a nested call during super.dispose() return at once instead of
        // running the teardown again.
        if (disposing) {
            return;
        }
        disposing = true;
        skeletonBounds = null;
        skeleton = null;
        // Each line point is disposed only when present, then its reference is dropped.
        if (lineStartA != null) {
            lineStartA.dispose();
        }
        lineStartA = null;
        if (lineEndA != null) {
            lineEndA.dispose();
        }
        lineEndA = null;
        if (lineStartB != null) {
            lineStartB.dispose();
        }
        lineStartB = null;
        if (lineEndB != null) {
            lineEndB.dispose();
        }
        lineEndB = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public float getBottom() {
        // Bottom is the largest y and top the smallest, so screen-style y grows downward.
        return skeletonBounds.getMaxY();
    }

    @Override
    public float getHeight() {
        return skeletonBounds.getHeight();
    }

    @Override
    public float getLeft() {
        return skeletonBounds.getMinX();
    }

    @Override
    public float[] getIntersectionsAtY(float ypos) {
        FloatArray f;
        // There are four result slots, and unused ones stay at Float.MAX_VALUE; x values appear in
        // the order their edges are found, not sorted.
        float[] rsl = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int count = 0;

        Array<FloatArray> polygons = skeletonBounds.getPolygons();

        int nn;

        for (nn = 0; nn < polygons.size; ++nn) {

            f = polygons.get(nn);
            float[] p = f.items;
            int pn = f.size;

            for (int i = 0; i < pn && count < rsl.length; i += 2) {
                float x1 = p[i], y1 = p[i + 1];
                // The last vertex wraps to the first, so the closing edge is tested too: with pn =
                // 8 and i = 6, x2 and y2 are read from indices 0 and 1.
                float x2 = p[(i + 2 >= pn ? i + 2 - pn : i + 2)], y2 = p[(i + 3 >= pn ? i + 3 - pn : i + 3)];
                // Strict comparisons skip horizontal edges and edges that only touch ypos at a
                // vertex.
                if ((y1 < ypos && y2 > ypos) || (y1 > ypos && y2 < ypos)) {
                    //Get the slope of the line
                    float m = ((y2 - y1) / (x2 - x1));
                    // Solves y = m(x - x1) + y1 for x. For the edge from (0,0) to (4,8) and ypos
                    // 2, m is 2 and x is 1. For a vertical edge, m is infinite, so the quotient is
                    // 0 and x equals x1.
                    rsl[count++] = (ypos - y1) / m + x1;
                }
            }
        }
        // Prints whenever all four slots are filled, including when exactly four crossings exist.
        if (count == rsl.length) {
            Debug.print("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!", (short) 2);
        }
        // Returns null rather than an all-MAX_VALUE array when no edge crosses.
        if (count == 0) {
            return null;
        }
        return rsl;
    }

    @Override
    public float[] getIntersectionsAtX(float xpos) {
        FloatArray f;
        float[] rsl = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int count = 0;

        Array<FloatArray> polygons = skeletonBounds.getPolygons();

        int nn;

        for (nn = 0; nn < polygons.size; ++nn) {

            f = polygons.get(nn);
            float[] p = f.items;
            int pn = f.size;

            for (int i = 0; i < pn && count < rsl.length; i += 2) {
                float x1 = p[i], y1 = p[i + 1];
                float x2 = p[(i + 2 >= pn ? i + 2 - pn : i + 2)], y2 = p[(i + 3 >= pn ? i + 3 - pn : i + 3)];
                // Strict comparisons skip vertical edges, which would otherwise divide by zero in
                // the slope.
                if ((x1 < xpos && x2 > xpos) || (x1 > xpos && x2 < xpos)) {
                    //Get the slope of the line
                    float m = ((y2 - y1) / (x2 - x1));
                    // For the edge from (0,0) to (4,8) and xpos 1, m is 2, so y is 2.
                    rsl[count++] = m * (xpos - x1) + y1;
                }
            }
        }
        if (count == rsl.length) {
            Debug.print("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!", (short) 2);
        }
        if (count == 0) {
            return null;
        }
        return rsl;
    }

    @Override
    public float getRight() {
        return skeletonBounds.getMaxX();
    }

    @Override
    public float getTop() {
        return skeletonBounds.getMinY();
    }

    @Override
    public float getWidth() {
        return skeletonBounds.getWidth();
    }

    @Override
    public boolean isCollidingWith(Collision col) {
        if (col.collisionSpine != null) {
            // The cheap AABB rejection comes first, so the quadratic edge test below runs only for
            // overlapping boxes.
            if (!skeletonBounds.aabbIntersectsSkeleton(((CollisionSpine) col).skeletonBounds)) {
                return false;
            }

            FloatArray f;
            Array<FloatArray> polygons2 = col.collisionSpine.skeletonBounds.getPolygons();

            Array<FloatArray> polygons = skeletonBounds.getPolygons();

            //for each polygon in polygons
            for (int i = 0; i < polygons.size; ++i) {

                //for each line in polygon i
                f = polygons.get(i);
                float[] p = f.items;
                int pn = f.size;
                for (int ii = 0; ii < polygons2.size; ++ii) {

                    // items.length can exceed the polygon's used size, so only values within the
                    // size are read as vertices.
                    float[] p2 = polygons2.get(ii).items;
                    int pn2 = polygons2.get(ii).size;
                    //for each line in polygon ii
                    for (int iii = 0; iii < pn; iii = iii + 2) {
                        lineStartA.x = p[iii];
                        lineStartA.y = p[iii + 1];
                        // % pn closes each polygon: at the last vertex, (pn - 2 + 2) % pn gives 0,
                        // pairing it with the first vertex.
                        lineEndA.x = p[(iii + 2) % pn];
                        lineEndA.y = p[(iii + 3) % pn];
                        //iterate through every line in col
                        for (int ix = 0; ix < pn2; ix = ix + 2) {
                            lineStartB.x = p2[ix];
                            lineStartB.y = p2[ix + 1];
                            lineEndB.x = p2[(ix + 2) % pn2];
                            lineEndB.y = p2[(ix + 3) % pn2];

                            if (Utility.segmentsIntersect(lineStartA, lineEndA, lineStartB, lineEndB)) {
                                return true;
                            }
                        }
                    }
                }
            }

            //No edges cross, so check if this contains any point of the other polygons

            //for each polygon in polygons2
            for (int i = 0; i < polygons2.size; ++i) {

                // Reached only when no edges cross, so one shape may lie wholly inside the other;
                // only the other polygons' vertices are tested against this shape.
                float[] p2 = polygons2.get(i).items;
                int pn2 = polygons2.get(i).size;
                //iterate through every point of polygon i and check if this contains it
                for (int ii = 0; ii < pn2; ii = ii + 2) {
                    if (isInside(p2[ii], p2[ii + 1])) {
                        return true;
                    }
                }
            }
            return false;

        } else {
            CollisionAABB colo = col.collisionAABB;
            if (colo != null) {
                // This rejects on the box limits. It compares top against getMaxY() and bottom
                // against getMinY(), so the axis convention is kept from skeletonBounds.
                if (colo.left > skeletonBounds.getMaxX() || colo.right < skeletonBounds.getMinX() || colo.top > skeletonBounds.getMaxY() || colo.bottom < skeletonBounds.getMinY()) {
                    return false;
                }

                FloatArray f;
                Array<FloatArray> polygons = skeletonBounds.getPolygons();

                //for each polygon in polygons
                for (int i = 0; i < polygons.size; ++i) {

                    //for each line in polygon i
                    f = polygons.get(i);
                    float[] p = f.items;
                    int pn = f.size;

                    //iterate through every line in col
                    for (int iii = 0; iii < pn; iii = iii + 2) {
                        lineStartA.x = p[iii];
                        lineStartA.y = p[iii + 1];
                        lineEndA.x = p[(iii + 2) % pn];
                        lineEndA.y = p[(iii + 3) % pn];

                        // The box's four sides are built in turn as segments (left, right, top,
                        // bottom) and tested against each polygon edge.
                        lineStartB.x = colo.left;
                        lineStartB.y = colo.top;
                        lineEndB.x = colo.left;
                        lineEndB.y = colo.bottom;
                        if (Utility.segmentsIntersect(lineStartA, lineEndA, lineStartB, lineEndB)) {
                            return true;
                        }

                        lineStartB.x = colo.right;
                        lineStartB.y = colo.top;
                        lineEndB.x = colo.right;
                        lineEndB.y = colo.bottom;
                        if (Utility.segmentsIntersect(lineStartA, lineEndA, lineStartB, lineEndB)) {
                            return true;
                        }

                        lineStartB.x = colo.left;
                        lineStartB.y = colo.top;
                        lineEndB.x = colo.right;
                        lineEndB.y = colo.top;
                        if (Utility.segmentsIntersect(lineStartA, lineEndA, lineStartB, lineEndB)) {
                            return true;
                        }

                        lineStartB.x = colo.left;
                        lineStartB.y = colo.bottom;
                        lineEndB.x = colo.right;
                        lineEndB.y = colo.bottom;
                        if (Utility.segmentsIntersect(lineStartA, lineEndA, lineStartB, lineEndB)) {
                            return true;
                        }
                    }

                }

                //if we have got this far check if any corners of col are inside this
                if (isInside(colo.left, colo.bottom)) {
                    return true;
                }

                if (isInside(colo.left, colo.top)) {
                    return true;
                }

                if (isInside(colo.right, colo.bottom)) {
                    return true;
                }

                if (isInside(colo.right, colo.top)) {
                    return true;
                }

                // Covers a polygon lying wholly inside the box, which neither edge crossings nor
                // corner tests detect.
                for (int i = 0; i < polygons.size; ++i) {
                    f = polygons.get(i);
                    float[] p = f.items;
                    int pn = f.size;

                    //iterate through every point of this and check if the point is in col
                    for (int iii = 0; iii < pn - 1; iii = iii + 2) {
                        // The bound pn - 1 keeps iii + 1 within the polygon's used size.
                        lineStartA.x = p[iii];
                        lineStartA.y = p[iii + 1];
                        if (colo.isInside(lineStartA.x, lineStartA.y)) {
                            return true;
                        }
                    }
                }

                return false;
            }
        }

        // This is only reached when col has neither a spine nor an AABB collision. A polygon
        // collision then hands off to its own check.
        if (col.collisionPoly != null) {
            return col.isCollidingWith(this);
        }

        return false;
    }

    @Override
    public boolean isInside(float x, float y) {
        // The bounding-box test runs first to reject far points cheaply; containsPoint returns the
        // containing attachment, or null if there is none.
        return skeletonBounds.aabbContainsPoint(x, y) && skeletonBounds.containsPoint(x, y) != null;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraOffset) {
        // Draws only when collision debugging is on; the color's 0 to 1 channels are scaled to 0
        // to 255, and each polygon's vertex count is its size halved.
        if (Debug.drawCollisions) {
            FloatArray f;
            Array<FloatArray> polygons = skeletonBounds.getPolygons();

            //for each polygon in polygons
            for (int i = 0; i < polygons.size; ++i) {

                f = polygons.get(i);
                float[] p = f.items;

                Bitmap.drawPolyline(batch, p, 3, f.size / 2, (int) (color.r * 255), (int) (color.g * 255), (int) (color.b * 255), (int) (color.a * 255), -cameraOffset.x, -cameraOffset.y);
            }
        }
    }

    @Override
    public void update() {
        // Rebuilds the polygons from the skeleton's current attachments, and the true argument
        // also recomputes the AABB. Skipping this leaves every query using last frame's shape.
        skeletonBounds.update(skeleton, true);
    }

    @Override
    public String getAttachmentNameAt(float x, float y) {
        // Returns the name of the first bounding attachment containing the point, or an empty
        // string when there is none.
        if (skeletonBounds.aabbContainsPoint(x, y)) {
            Attachment attachment = skeletonBounds.containsPoint(x, y);
            if (attachment != null) {
                return attachment.getName();
            }
        }
        return "";
    }

    protected CollisionSpine3D() {
        // No skeleton is given here, and every query and update dereferences skeletonBounds and
        // skeleton, so both must be assigned before use.
        super(null);
    }
}
