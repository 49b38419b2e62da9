/*
 * Runs each frame's fall in a fixed order: gravity changes velocity.y, velocity moves the
 * position, updateBounds rebuilds left, right, top and bottom around the new position, and only
 * then are PolygonMap probes taken from those edges. isOnGround is the shared state: the ground
 * checks write it, and updatePosition reads it to decide whether to fall. The bullet helpers only
 * turn the wall probe into canMoveForward or a boolean for their bullet types.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.bullets.enemybullets.BouncyBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.CannonBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SideCollidingBullet;

/**
 * Simple physics shared by falling objects: gravity up to a fall speed limit, movement by
 * velocity, and ground and wall tests against the map's collision polygons.
 */
public class GameObjectUtils {

    /**
     * velocity.y grows by gravity each frame until it reaches maxVelocityY (y grows downward).
     */
    public static void applyGravity(GameObject object) {
        object.velocity.y += object.gravity * object.deltaTime;
        // A maxVelocityY of zero or less means no cap; with gravity 1000 and deltaTime 0.016 the
        // fall speed grows by 16 per frame.
        if (object.maxVelocityY > 0 && object.velocity.y > object.maxVelocityY) {
            object.velocity.y = object.maxVelocityY;
        }
    }

    public static void applyVelocity(GameObject object) {
        object.position.x += object.velocity.x * object.deltaTime;
        object.position.y += object.velocity.y * object.deltaTime;
    }

    /**
     * Falls: gravity, then the vertical move. Horizontal movement is left to the object.
     */
    public static void applyPhysics(GameObject object) {
        applyGravity(object);
        // Unlike applyVelocity only y moves, and bounds are not refreshed, so callers must run
        // updateBounds before the next probe.
        object.position.y += object.velocity.y * object.deltaTime;
    }

    /**
     * The collision polygon of the given mask just under the object's bottom edge, or null.
     */
    public static CollisionPoly checkGroundCollision(GameObject object, int mask) {
        PolygonMap map = PolygonMap.getInstance();
        if (map == null) {
            return null;
        }
        // The probe sits one unit below the bottom edge at the horizontal centre, so an object
        // resting exactly on an outline still finds its ground.
        return map.getPolygonAtMasked(object.position.x, object.bottom + 1, mask);
    }

    /**
     * Moves a falling object by its vertical velocity; when its bottom reaches a polygon that the
     * mask does not pass through, it lands there instead, with its bottom on the polygon's
     * outline.
     */
    public static void handleGroundCollision(GameObject object, int mask) {
        float step = object.velocity.y * object.deltaTime;
        // The probe is where the bottom edge would be after this frame's step, so the landing is
        // caught before the object moves into the polygon.
        CollisionPoly ground = PolygonMap.getInstance().getPolygonAtMasked(object.position.x, object.bottom + step, mask);
        if (ground != null) {
            float[] crossings = ground.getYIntersectionsWithAngles(object.position.x);
            // The outline crossings at this x are indexed by what Utility.closestEvenIndex returns
            // for the probed bottom; with no crossings the polygon's top is used.
            float groundY = crossings.length > 0 ? crossings[Utility.closestEvenIndex(crossings, object.bottom + step)] : ground.top;
            // Shifting by the gap puts the bottom on groundY: bottom 95 with groundY 100 moves the
            // object down 5.
            object.position.y += groundY - object.bottom;
            object.velocity.y = 0;
            object.isOnGround = true;
        } else {
            object.position.y += step;
            object.isOnGround = false;
        }
        updateBounds(object);
    }

    /**
     * Stops the fall on ground: the object rests with its bottom on the polygon's top.
     */
    public static void checkGround(GameObject object) {
        CollisionPoly ground = PolygonMap.getInstance().getPolygonAt(object.position.x, object.bottom + object.velocity.y * object.deltaTime);
        // Landing needs velocity.y >= 0, so a rising object passing through a polygon is not
        // snapped onto it.
        if (ground != null && object.velocity.y >= 0) {
            object.isOnGround = true;
            object.velocity.y = 0;
            // Bottom 105 on a polygon whose top is 100 lifts position.y by 5; refreshing the
            // bounds is left to the caller.
            object.position.y -= object.bottom - ground.top;
        } else {
            object.isOnGround = false;
        }
    }

    public static void checkForTerrain(SideCollidingBullet bullet) {
        checkGround(bullet);
        bullet.canMoveForward = !isWallAhead(bullet);
    }

    public static void updateCanMoveForward(CannonBallBullet bullet) {
        bullet.canMoveForward = !isWallAhead(bullet);
    }

    public static boolean isBlockedByWall(BouncyBallBullet bullet) {
        return isWallAhead(bullet);
    }

    /**
     * True when a collision polygon lies one step ahead of the object, at its middle height.
     */
    private static boolean isWallAhead(GameObject object) {
        // The look-ahead is measured from the edge facing the motion; a velocity.x of zero probes
        // past the right edge.
        float step = object.movementSpeed * object.velocity.x * object.deltaTime;
        float edge = object.velocity.x >= 0 ? object.right : object.left;
        return PolygonMap.getInstance().getPolygonAt(edge + step, object.position.y) != null;
    }

    /**
     * Falls until the object lands on ground.
     */
    public static void updatePosition(GameObject object) {
        // checkGround still runs while on the ground, so walking off a ledge clears isOnGround and
        // the fall starts next frame.
        if (!object.isOnGround) {
            applyPhysics(object);
            // Bounds must be current before checkGround probes from bottom, and are rebuilt again
            // after it because a landing moves the position.
            updateBounds(object);
        }
        checkGround(object);
        updateBounds(object);
    }

    /**
     * Keeps the object's bounds around its position, the same size as before.
     */
    public static void updateBounds(GameObject object) {
        // The size comes from the current edges: left 10 and right 30 with position.x 50 become 40
        // and 60.
        float halfWidth = (object.right - object.left) / 2f;
        float halfHeight = (object.bottom - object.top) / 2f;
        object.left = object.position.x - halfWidth;
        object.right = object.position.x + halfWidth;
        object.top = object.position.y - halfHeight;
        object.bottom = object.position.y + halfHeight;
    }
}
