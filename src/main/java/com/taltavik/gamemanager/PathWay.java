/*
 * Turns a map path entry into world points and moves an entity along them, one target point at a
 * time. The map's instance holds the parsed points, attributes and bounds. registerAll, linkFrom,
 * relinkEntities and link give each entity whose parent name matches a path its own instance, made
 * with the copy constructor; that copy shares the points and attributes but keeps its own entity,
 * targetIndex, direction and finished flag. attachEntity must run on the copy before
 * calculateVelocity, which is asked for a unit heading and advances the target through nextIndex.
 * reverse, setDirection and reset change the travel state between those calls.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * A path drawn in the map (a PATH entry: a chain of vertices joined by edges) that entities move
 * along. The map keeps one PathWay per path; each entity that follows it gets its own copy that
 * remembers where that entity is on the path. The entities name their path as their parent
 * ("belongsTo").
 * <p>
 * Path types: LOOP goes back to the first point after the last, PING_PONG turns around at both
 * ends, ONCE stops at the end and tells the entity (onPathEndReached).
 */
public class PathWay {
    /**
     * Any value other than these three behaves like ONCE at the ends of a path with two or more
     * points, because nextIndex then falls through to -1.
     */
    public static final int LOOP = 0;
    public static final int PING_PONG = 1;
    public static final int ONCE = 2;

    public String name;
    /**
     * The points in path order, in world coordinates.
     */
    public Point[] points;
    public DictionaryKeyValue attributes;

    /**
     * Bounding box of the points. left/right/top/bottom and minX/maxX/minY/maxY are given the same
     * values, either by computeBounds or by copying from the map's path, and they stay 0 for a
     * path without points.
     */
    public float left;
    public float right;
    public float top;
    public float bottom;
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;

    /**
     * Entity following this copy of the path, null for the map's own PathWay.
     */
    public Entity entity;
    /**
     * Index of the point the entity heads for.
     */
    public int targetIndex;
    /**
     * 1 along the point order, -1 against it.
     */
    public int direction = 1;
    /**
     * Set once a ONCE path passes its last point. calculateVelocity then answers zero until
     * reverse, reset or attachEntity clears the flag.
     */
    public boolean finished;

    /**
     * Builds the path from its map entry: position, vertices (relative to it) and the edges that
     * chain them.
     */
    public PathWay(DictionaryKeyValue entityInfo) {
        name = (String) entityInfo.get("name");
        float[] position = Utility.parseFloatList((String) entityInfo.get("position"));
        float[][] vertices = Utility.parseFloatMatrix(Utility.splitByDelimiter((String) entityInfo.get("vertices"), "),("));
        String edgeText = (String) entityInfo.get("edges");
        // Edges are applied only when the entry has edge text and more than one vertex; otherwise
        // the vertices are used as parsed.
        if (edgeText != null && !edgeText.trim().equals("") && vertices.length > 1) {
            float[][] edges = Utility.parseFloatMatrix(Utility.splitByDelimiter(edgeText, "),("));
            // The vertex list is replaced by the result of Utility.convexHullVertices, so points
            // takes that result's count and order, not the raw list.
            vertices = Utility.convexHullVertices(vertices, edges);
        }
        points = new Point[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            // Vertices are offsets from the position: position (100, 50) with vertex (10, -5)
            // gives the world point (110, 45).
            points[i] = new Point(position[0] + vertices[i][0], position[1] + vertices[i][1]);
        }
        attributes = Utility.parseKeyValuePairs(Utility.splitByDelimiter((String) entityInfo.get("attributes"), ";"), "=");
        // Bounds are computed once here; the copy constructor copies them instead of computing
        // them again.
        computeBounds();
    }

    /**
     * An entity's own copy of a path.
     */
    public PathWay(PathWay path) {
        name = path.name;
        // The points array and the attributes table are shared with the map's path, not copied, so
        // moving a point through one copy moves it for every entity on that path.
        points = path.points;
        attributes = path.attributes;
        left = minX = path.left;
        right = maxX = path.right;
        top = minY = path.top;
        bottom = maxY = path.bottom;
    }

    public final void computeBounds() {
        // A path without points keeps its bounds as they are, which is 0 on a new path.
        if (points.length == 0) {
            return;
        }
        left = right = points[0].x;
        top = bottom = points[0].y;
        for (int i = 1; i < points.length; i++) {
            left = Math.min(left, points[i].x);
            right = Math.max(right, points[i].x);
            top = Math.min(top, points[i].y);
            bottom = Math.max(bottom, points[i].y);
        }
        minX = left;
        maxX = right;
        minY = top;
        maxY = bottom;
    }

    /**
     * Gives every entity whose parent is a path its own copy of that path. Runs once all map
     * entities exist.
     */
    public static void registerAll(DictionaryKeyValue paths) {
        // With no paths there is nothing to link, so the entity maps are not walked.
        if (paths.size() == 0) {
            return;
        }
        // Both map tables are walked; linkFrom skips entries that are not Entity objects.
        linkFrom(paths, PolygonMap.entityMap);
        linkFrom(paths, PolygonMap.gameObjectMap);
    }

    public static void linkFrom(DictionaryKeyValue paths, DictionaryKeyValue entities) {
        if (entities == null) {
            return;
        }
        Object[] values = entities.values();
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Entity) {
                link(paths, (Entity) values[i]);
            }
        }
    }

    /**
     * Links entities created after the map was built (wave spawns) to their paths.
     */
    public static void relinkEntities(DictionaryKeyValue paths, ArrayList entities) {
        if (paths == null || entities == null) {
            return;
        }
        for (int i = 0; i < entities.size(); i++) {
            // The cast expects every element to be an Entity, whereas linkFrom checks each value
            // first.
            link(paths, (Entity) entities.get(i));
        }
    }

    public static void link(DictionaryKeyValue paths, Entity entity) {
        // An entity with no parent name, or one whose parent name matches no path, keeps whatever
        // pathWay it already had.
        if (entity.parentNameFromMap == null) {
            return;
        }
        PathWay path = (PathWay) paths.get(entity.parentNameFromMap);
        if (path != null) {
            // Each entity gets a fresh copy, so entities on the same path keep their own targets
            // and directions.
            entity.pathWay = new PathWay(path);
            // Passing -1 makes attachEntity start the entity from the point nearest to where the
            // map placed it.
            entity.pathWay.attachEntity(entity, -1);
        }
    }

    /**
     * Puts the entity on this path: at the given point, or with -1 heading for the point after
     * the one nearest to it.
     */
    public void attachEntity(Entity entity, int startIndex) {
        this.entity = entity;
        // Clears an earlier end, so an entity reattached to a ONCE path can move again.
        finished = false;
        if (points.length == 0) {
            // With no points, only the entity is stored and targetIndex keeps its value.
            return;
        }
        if (startIndex >= 0 && startIndex < points.length) {
            // A valid start index moves the entity onto that point and heads it for the following
            // one. For PING_PONG at an end, finding that point also flips the direction.
            entity.position.x = points[startIndex].x;
            entity.position.y = points[startIndex].y;
            targetIndex = nextIndex(startIndex, entity.pathType);
        } else {
            // A linear search by squared distance. On a tie the lower index wins, because only a
            // strictly closer point replaces the current one.
            int nearest = 0;
            for (int i = 1; i < points.length; i++) {
                if (Utility.squaredPointDistance(entity.position, points[i]) < Utility.squaredPointDistance(entity.position, points[nearest])) {
                    nearest = i;
                }
            }
            // An entity within one unit of its nearest point heads for the point after it;
            // otherwise it first travels to the nearest point. Example: an entity at (0, 0.5) with
            // nearest point 2 at (0, 0) is at squared distance 0.25, which is below 1, so it
            // targets nextIndex(2).
            targetIndex = Utility.squaredPointDistance(entity.position, points[nearest]) < 1 ? nextIndex(nearest, entity.pathType) : nearest;
        }
    }

    /**
     * The unit direction from the position to the point being headed for; the next point is taken
     * once the current one is within one step (speed). At the end of a ONCE path the direction is
     * zero.
     */
    public Point calculateVelocity(Point position, Point velocity, float speed, int pathType) {
        // The caller's velocity is filled when one is given, so a call made every frame need not
        // allocate; with null a new Point is returned.
        Point result = velocity == null ? new Point() : velocity;
        // Covers a disposed or empty path and the stop after a ONCE end.
        if (points.length == 0 || finished) {
            result.set(0, 0);
            return result;
        }
        // The arrival radius is the speed, but never less than 1 unit, so a slow or zero-speed
        // entity can still reach a point. Example: at speed 3, an entity at (0, 0) with its target
        // at (2, 0) has squared distance 4, which is within 9, so the target advances in this
        // call.
        float step = Math.max(Math.abs(speed), 1);
        Point target = points[targetIndex];
        if (Utility.squaredDistance(position.x, position.y, target.x, target.y) <= step * step) {
            int next = nextIndex(targetIndex, pathType);
            // Only the pathType argument decides this, not entity.pathType. finished is set before
            // onPathEndReached, so the callback runs once and later calls return zero from the
            // check above.
            if (next == -1) {
                finished = true;
                result.set(0, 0);
                if (entity != null) {
                    entity.onPathEndReached();
                }
                return result;
            }
            // The target advances by at most one point per call, even when the new target is also
            // within reach.
            targetIndex = next;
            target = points[targetIndex];
        }
        float dx = target.x - position.x;
        float dy = target.y - position.y;
        // The result is a unit direction; speed only sets the arrival radius above.
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // Zero length means the position sits exactly on the new target, and answering zero avoids
        // dividing by zero.
        if (length == 0) {
            result.set(0, 0);
        } else {
            result.set(dx / length, dy / length);
        }
        return result;
    }

    public Point computeVelocity(Point position, Point velocity, float speed, int pathType) { return calculateVelocity(position, velocity, speed, pathType); }

    public Point getNextVelocity(Point position, Point velocity, float speed, int pathType) { return calculateVelocity(position, velocity, speed, pathType); }

    public Point getNextPoint(Point position, Point velocity, float speed, int pathType) { return calculateVelocity(position, velocity, speed, pathType); }

    /**
     * Index after the given one in the current direction, -1 past the end of a ONCE path.
     */
    public final int nextIndex(int index, int pathType) {
        // A single point gives nowhere to go: ONCE ends at once, and every other type stays on the
        // same index.
        if (points.length < 2) {
            return pathType == ONCE ? -1 : index;
        }
        int next = index + direction;
        if (next >= 0 && next < points.length) {
            return next;
        }
        // LOOP wraps in either direction: past the last index to 0, and before 0 to the last
        // index.
        if (pathType == LOOP) {
            return next < 0 ? points.length - 1 : 0;
        }
        if (pathType == PING_PONG) {
            // Turning around here changes direction as a side effect of this call. Example: with 4
            // points, index 3 and direction 1, it sets direction to -1 and returns 2.
            direction = -direction;
            return index + direction;
        }
        return -1;
    }

    /**
     * Turns around; gives the new direction of travel.
     */
    public Point reverse() {
        // direction only ever holds 1 or -1, since it starts at 1 and is only negated or set back
        // to 1.
        direction = -direction;
        finished = false;
        if (points.length > 1) {
            // The new target is one step from the old one in the new direction, so an entity
            // between points 1 and 2 that was heading for 2 turns back to 1. When that step would
            // leave the array, the target stays where it was.
            int previous = targetIndex + direction;
            if (previous >= 0 && previous < points.length) {
                targetIndex = previous;
            }
        }
        if (entity == null) {
            return new Point();
        }
        // The new heading uses a fresh Point and the entity's own speed and type, and computing it
        // may already advance the target or end a ONCE path.
        return calculateVelocity(entity.position, new Point(), entity.movementSpeed, entity.pathType);
    }

    /**
     * 1 follows the point order, -1 runs against it.
     */
    public void setDirection(int direction) {
        // Any value other than the current direction turns around, so passing 0 still just flips
        // between 1 and -1.
        if (direction != this.direction) {
            reverse();
        }
    }

    /**
     * Back to the start: the entity is put on the first point, heading along the path.
     */
    public void reset() {
        // direction is set before attachEntity because the nextIndex call inside it depends on it.
        direction = 1;
        finished = false;
        if (entity != null) {
            // Index 0 snaps the entity onto the first point and targets the following one.
            attachEntity(entity, 0);
        }
    }

    /**
     * Debug drawing of the path's segments.
     */
    public void paint(PolygonSpriteBatch batch, Point cameraPoint) {
        // Draws only consecutive pairs, so no segment joins the last point back to the first, even
        // for LOOP. The camera point is subtracted to give screen positions, and lines are drawn
        // with thickness 2.
        for (int i = 1; i < points.length; i++) {
            Bitmap.drawLine(batch, points[i - 1].x - cameraPoint.x, points[i - 1].y - cameraPoint.y,
                    points[i].x - cameraPoint.x, points[i].y - cameraPoint.y, 2, 0, 255, 255, 255);
        }
    }

    public void draw(PolygonSpriteBatch batch, Point cameraPoint) { paint(batch, cameraPoint); }

    public void drawDebug(PolygonSpriteBatch batch, Point cameraPoint) { paint(batch, cameraPoint); }

    public void dispose() {
        // Replaces only this instance's points reference, not the shared array, so the map's path
        // and other entities keep their points; afterwards calculateVelocity answers zero.
        entity = null;
        points = new Point[0];
    }
}
