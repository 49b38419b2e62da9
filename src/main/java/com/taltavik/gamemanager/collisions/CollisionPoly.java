/*
 * Map polygon collider. Local points plus a position array give the world geometry, and the bounds
 * fields hold the world extent of those points, recomputed whenever the position changes. The
 * constructor copies the vertices twice: into points, which rotation overwrites, and into
 * basePoints, which updateTransform rotates from. It then reads the map attributes into flags,
 * numbers and a layer mask. Tests against polygons and boxes run on worldPolygon arrays after a
 * bounds reject; other shapes are asked to test themselves.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * Map collider: a polygon of local points placed at position, with its world bounds and the
 * terrain attributes read from the map ("passThrough", "oneWay", "damage", ...).
 */
public class CollisionPoly extends Collision {
    /**
     * Layer bits of a polygon (layerMask). PolygonMap's masked look-ups skip every polygon that
     * shares a bit with the mask, so a mask names what the look-up passes through. Solid ground
     * has no bit and stops every look-up; one-way platforms and pass-through polygons carry theirs.
     */
    public static final int MASK_SOLID = 0;
    /**
     * Masks combine by or; a pass-through polygon without particleCollision gets MASK_SURFACE |
     * MASK_PARTICLE_COLLISION, which is 4 | 8 = 12.
     */
    public static final int MASK_SECONDARY_SOLID = 1 << 1;
    public static final int MASK_SURFACE = 1 << 2;
    /** Carried by pass-through polygons that falling particles go through as well. */
    public static final int MASK_PARTICLE_COLLISION = 1 << 3;
    /** Other names callers give the platform and pass-through bits. */
    public static final int platformMask = MASK_SECONDARY_SOLID;
    /**
     * These are the same values as the MASK constants, so code using either name sets the same
     * bits.
     */
    public static final int groundMask = MASK_SURFACE;

    /** Bits of flags. */
    public static final int FLAG_MOVING = 1;
    /**
     * readAttributes sets FLAG_BULLET_IGNORE from the bulletIgnore attribute.
     */
    public static final int FLAG_BULLET_IGNORE = 1 << 1;

    /**
     * Static counter shared by all polygons; each constructor takes the current value and then
     * advances it.
     */
    public static int nextId = 0;

    public int id;
    public String name;
    /** Local points, relative to position. */
    public Point[] points;
    /** The same array under the names other callers write the points by. */
    public Point[] vertices;
    /**
     * vertices and corners are the same array object as points, so rotating points is seen through
     * all three names.
     */
    public Point[] corners;
    /** The points as built, before any rotation of a moving polygon. */
    public Point[] basePoints;
    /** World placement: x, y (and z when given). */
    public float[] position;
    /** The same array under the names other callers write the placement by. */
    public float[] origin;
    public float[] center;
    /**
     * The world bounds start as given to the constructor. They are replaced by the points' extent
     * on the next setPosition, translate, updateTransform or update.
     */
    public float left;
    public float right;
    public float top;
    public float bottom;
    public int[] cellIDs;
    public float hitX;
    public float hitY;
    public int layerMask;
    public int flags;
    public int priority;
    public boolean hasComplexShape;

    public boolean isSolid;
    public boolean isPassThrough;
    public boolean isOneWay;
    public boolean isWall;
    public boolean isDamaging;
    public boolean isDeadly;
    public boolean isFire;
    public boolean isDisabled;
    public boolean isSideIgnored;
    public boolean isCeilingIgnored;
    public boolean isBottomIgnored;
    public float damage;
    public float surfaceVelocityX;

    public DictionaryKeyValue attributes;
    public Entity parentEntity;
    public boolean movable;
    public boolean moveEnemy;
    public ArrayList attachedEntities;

    public CollisionPoly(String name, float[] position, float[][] vertices, float minX, float maxX, float minY, float maxY, DictionaryKeyValue attributes) {
        this.id = nextId++;
        this.name = name;
        this.position = position;
        this.origin = this.center = position;
        // One array under three names, filled by the loop below.
        this.points = this.vertices = this.corners = new Point[vertices.length];
        this.basePoints = new Point[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            // points and basePoints get separate Point objects, so rotating points leaves the
            // built shape intact.
            points[i] = new Point(vertices[i][0], vertices[i][1]);
            basePoints[i] = new Point(vertices[i][0], vertices[i][1]);
        }
        this.left = minX;
        this.right = maxX;
        this.top = minY;
        this.bottom = maxY;
        // Null attributes are replaced by an empty dictionary, so readAttributes and finalizeAll
        // can look up keys without a null check.
        this.attributes = attributes != null ? attributes : new DictionaryKeyValue();
        this.attachedEntities = new ArrayList();
        readAttributes();
        setViews(null, this, null);
    }

    public final void readAttributes() {
        isPassThrough = attribute("passThrough");
        isOneWay = attribute("oneWay");
        isWall = attribute("wall");
        // A "damage" key alone marks the polygon damaging, whatever its value.
        isDamaging = attribute("damaging") || attributes.get("damage") != null;
        isDeadly = attribute("deadly");
        isFire = attribute("fire");
        isDisabled = attribute("disabled");
        isSideIgnored = attribute("ignoreSide");
        isCeilingIgnored = attribute("ignoreCeiling");
        isBottomIgnored = attribute("ignoreBottom");
        // Solid means neither pass-through nor one-way; the wall and damage flags do not affect
        // it.
        isSolid = !isPassThrough && !isOneWay;
        // Numbers are stored as strings. A value that does not parse throws NumberFormatException
        // out of the constructor.
        damage = Float.parseFloat((String) attributes.getOrDefault("damage", "0"));
        surfaceVelocityX = Float.parseFloat((String) attributes.getOrDefault("surfaceVelocityX", "0"));
        priority = Integer.parseInt((String) attributes.getOrDefault("priority", "0"));
        // This only ever adds the bit, so running readAttributes again after bulletIgnore is
        // removed leaves the bit set.
        if (attribute("bulletIgnore")) {
            flags |= FLAG_BULLET_IGNORE;
        }
        if (attributes.get("layerMask") != null) {
            // An explicit layerMask overrides the choice below, for pass-through and one-way
            // polygons as well.
            layerMask = Integer.parseInt((String) attributes.get("layerMask"));
        } else if (isPassThrough) {
            // Falling particles go through it too, unless the map has them land on it.
            layerMask = attribute("particleCollision") ? MASK_SURFACE : MASK_SURFACE | MASK_PARTICLE_COLLISION;
        } else if (isOneWay) {
            // A one-way platform carries bit 2, so a look-up whose mask includes
            // MASK_SECONDARY_SOLID passes through it.
            layerMask = MASK_SECONDARY_SOLID;
        } else {
            layerMask = MASK_SOLID;
        }
    }

    private boolean attribute(String key) {
        // Boolean.parseBoolean gives true only for "true", ignoring case; any other text or a
        // missing key gives false.
        return Boolean.parseBoolean((String) attributes.getOrDefault(key, "false"));
    }

    /**
     * Joins every polygon named by a "belongsTo" attribute to that map entity; a moving polygon
     * decoration takes the polygon as its own and carries it along.
     */
    public static void finalizeAll(ArrayList polys) {
        for (int i = 0; i < polys.size(); i++) {
            CollisionPoly poly = (CollisionPoly) polys.get(i);
            String owner = (String) poly.attributes.get("belongsTo");
            // Polygons without belongsTo are left unowned, and so is every polygon when the map
            // has no entity table.
            if (owner == null || PolygonMap.entityMap == null) {
                continue;
            }
            Entity entity = (Entity) PolygonMap.entityMap.get(owner);
            // A missing owner is logged and skipped, leaving parentEntity as it was.
            if (entity == null) {
                Debug.print("CollisionPoly " + poly.name + ": owner not found " + owner);
                continue;
            }
            poly.parentEntity = entity;
            if (entity instanceof DecorationPolygonMoving) {
                ((DecorationPolygonMoving) entity).setCollisionPoly(poly);
            }
        }
    }

    public int getPriority() {
        return priority;
    }

    public boolean containsPoint(float x, float y) {
        // A disabled polygon contains no point. The inclusive bounds check rejects cheaply before
        // the world polygon is built.
        if (isDisabled || x < left || x > right || y < top || y > bottom) {
            return false;
        }
        return CollisionUtils.polygonContains(worldPolygon(), x, y);
    }

    @Override
    public boolean isInside(float x, float y) {
        return containsPoint(x, y);
    }

    /** The outline in world space as x,y pairs. */
    public final float[] worldPolygon() {
        // Built fresh on every call, so callers may keep or change it. Example: a point (2, -3) at
        // position (100, 50) becomes (102, 47).
        float[] poly = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            poly[i * 2] = points[i].x + position[0];
            poly[i * 2 + 1] = points[i].y + position[1];
        }
        return poly;
    }

    @Override
    public float[][] outline() {
        return new float[][]{worldPolygon()};
    }

    @Override
    public boolean isCollidingWith(Collision other) {
        // The inherited test reads the cached bounds, so they must be current: call setPosition or
        // update after moving the points.
        if (!boundsOverlap(other)) {
            return false;
        }
        if (other instanceof CollisionPoly) {
            return CollisionUtils.polygonsOverlap(worldPolygon(), ((CollisionPoly) other).worldPolygon());
        }
        if (other instanceof CollisionAABB) {
            CollisionAABB box = (CollisionAABB) other;
            return CollisionUtils.polygonsOverlap(worldPolygon(), CollisionUtils.box(box.left, box.top, box.right, box.bottom));
        }
        // Spine and blended shapes are asked to test themselves against this polygon.
        return other.isCollidingWith(this);
    }

    /** Y values and edge angles (degrees) where the vertical line at x crosses the outline, as y, angle pairs sorted by y. */
    public float[] getYIntersectionsWithAngles(float x) {
        float[] poly = worldPolygon();
        int n = poly.length;
        // outline() is the same world polygon, so these ys come from the same edges the loop below
        // scans.
        float[] ys = CollisionUtils.crossings(outline(), x, true);
        float[] result = new float[ys.length * 2];
        for (int k = 0; k < ys.length; k++) {
            result[k * 2] = ys[k];
            for (int i = 0; i < n; i += 2) {
                float x1 = poly[i], y1 = poly[i + 1], x2 = poly[(i + 2) % n], y2 = poly[(i + 3) % n];
                // The half-open test (one end at or left of x, the other right of it) skips
                // vertical edges, so x2 - x1 is never zero in the division below.
                if ((x1 <= x && x2 > x) || (x2 <= x && x1 > x)) {
                    float y = y1 + (x - x1) / (x2 - x1) * (y2 - y1);
                    // The tolerance matches the recomputed y to the crossing. If no edge matches,
                    // the angle slot stays 0.
                    if (Math.abs(y - ys[k]) < 0.001f) {
                        // With y down, an edge from (0, 0) to (10, -10) has dx 10 and dy -10,
                        // giving atan2(-10, 10) = -45 degrees. Reversing its direction gives the
                        // same angle, because the sign of dy is flipped when dx is negative.
                        float dx = x2 - x1;
                        float dy = y2 - y1;
                        // The angle of the edge as it runs left to right.
                        result[k * 2 + 1] = (float) Math.toDegrees(Math.atan2(dx < 0 ? -dy : dy, Math.abs(dx)));
                        break;
                    }
                }
            }
        }
        return result;
    }

    /** Points where the outlines of this polygon and the other cross. */
    public ArrayList intersectionPoints(CollisionPoly other) {
        ArrayList result = new ArrayList();
        float[] b = other.worldPolygon();
        int n = b.length;
        for (int i = 0; i < n; i += 2) {
            // Each edge of the other polygon is tested as a segment against this outline, and all
            // of their hits are gathered in one list.
            ArrayList hits = CollisionUtils.segmentCrossings(outline(), new Point(b[i], b[i + 1]), new Point(b[(i + 2) % n], b[(i + 3) % n]));
            for (int k = 0; k < hits.size(); k++) {
                result.add(hits.get(k));
            }
        }
        return result;
    }

    /** Places the polygon at the given point, rotated by the given degrees about it. */
    public void updateTransform(Point at, float rotation) {
        // Example: rotation 90 turns the base point (10, 0) into about (0, 10); float cos and sin
        // leave tiny residues.
        float cos = (float) Math.cos(Math.toRadians(rotation));
        float sin = (float) Math.sin(Math.toRadians(rotation));
        for (int i = 0; i < points.length; i++) {
            float x = basePoints[i].x, y = basePoints[i].y;
            points[i].x = x * cos - y * sin;
            points[i].y = x * sin + y * cos;
        }
        // setPosition refreshes the bounds, so it must come after the points are rotated.
        setPosition(at.x, at.y);
    }

    public void translate(float dx, float dy) {
        setPosition(position[0] + dx, position[1] + dy);
    }

    public void setPosition(float x, float y) {
        position[0] = x;
        position[1] = y;
        refreshBounds();
    }

    private void refreshBounds() {
        // The extremes start inverted so the first point sets each bound. With no points they stay
        // inverted, and boundsOverlap then rejects every shape.
        left = top = Float.MAX_VALUE;
        right = bottom = -Float.MAX_VALUE;
        for (Point p : points) {
            left = Math.min(left, p.x + position[0]);
            right = Math.max(right, p.x + position[0]);
            top = Math.min(top, p.y + position[1]);
            bottom = Math.max(bottom, p.y + position[1]);
        }
    }

    /** Recomputes the world bounds after the points or the position were written directly. */
    @Override
    public void update() {
        refreshBounds();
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
        return position[1];
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPoint) {
        if (Debug.drawCollisions) {
            // Red marks damaging or deadly polygons, and green is halved for pass-through ones; a
            // damaging pass-through polygon draws (255, 128, 0).
            int r = isDamaging || isDeadly ? 255 : 0;
            int g = isPassThrough ? 128 : 255;
            // The points go in local space, with the camera-relative position as the drawing
            // offset.
            Bitmap.drawPolygonPoints(batch, points, 2, points.length, r, g, 0, 255, position[0] - cameraPoint.x, position[1] - cameraPoint.y, true);
        }
    }

    @Override
    public void deallocate() {
        // Same cleanup as dispose, which the blender calls directly.
        dispose();
    }

    public void dispose() {
        parentEntity = null;
        if (attachedEntities != null) {
            attachedEntities.clear();
        }
        // Points, position and attributes are kept, so the polygon still answers geometry queries
        // after dispose.
        cellIDs = null;
    }
}
