/*
 * Draws and updates a continuous player beam that runs from a bone on the player toward the
 * nearest thing it hits, using Laser objects taken from a reusable pool. Each updateBullet call
 * places the start at a player bone and aims the beam with the player's aim angle. It then
 * stretches endPoint to the bullet removal rectangle, rebuilds the collision quad, and pulls
 * endPoint back to the nearest live enemy, terrain polygon or screen edge. paintBullet tiles the
 * current animation frame along that segment and drives the impact VFX, which shares the endPoint
 * object. When firing stops, animation 1 plays; its completion parks the laser, unlinks the owning
 * gun and marks it for removal, and onDestroy returns it to laserPool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.SpriteFrame;

public class Laser extends Bullet {
    public static ConfigrationAttributes configAttributes;
    /**
     * Shared pool that onDestroy returns instances to; _deallocateStatic deallocates each pooled
     * Laser and empties its buckets.
     */
    public static ObjectPool laserPool;
    /**
     * Far end of the beam in world space; vfx.position is pointed at this same object, so moving
     * it also moves the impact effect.
     */
    public Point endPoint;
    /**
     * Sideways jitter applied to the start when no spine rig is active; updateBullet flips its
     * sign every third update.
     */
    public float waveOffset;
    public AdditiveVFX vfx;
    /**
     * Stays in 0..1000, because reaching 1001 resets it to 0; only its multiples of 3 matter.
     */
    public int frameCounter;
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean isDeallocating;

    public static void _initStatic() {
        // Pooled instances are deallocated before the static references are dropped.
        deallocatePool(laserPool, Laser.class);
        configAttributes = null;
        laserPool = null;
    }

    public static void doNothing() {
    }

    /**
     * Releases configAttributes.
     * Deallocates classes in laserPool, then releases laserPool.
     */
    public static void _deallocateStatic() {
        if (configAttributes != null) {
            configAttributes.release();
        }
        configAttributes = null;

        if (laserPool != null) {
            // Buckets are snapshotted as an array and indexed by position; each bucket holds Laser
            // instances, and null slots are skipped.
            Object[] entries = laserPool.buckets.toArray();

            for (int i = 0; i < laserPool.buckets.size(); i++) {
                ArrayList bucket = (ArrayList) entries[i];
                for (int j = 0; j < bucket.size(); j++) {
                    if (bucket.get(j) != null) {
                        ((Laser) bucket.get(j))._deallocateClass();
                    }
                }
                // Cleared after its lasers are deallocated, so the disposed pool holds no
                // references to them.
                bucket.clear();
            }
            laserPool.dispose();
        }
        laserPool = null;
    }

    @Override
    public void _deallocateClass() {
        // Returns early if already inside this method, so a callback reached through vfx or super
        // does not run the teardown a second time.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        // Each owned Point or effect is deallocated and then nulled, so a later call finds nothing
        // left to free.
        if (endPoint != null) {
            endPoint.deallocate();
        }
        endPoint = null;

        if (vfx != null) {
            vfx._deallocateClass();
        }
        vfx = null;

        if (cachedEndPoint != null) {
            cachedEndPoint.deallocate();
        }
        cachedEndPoint = null;

        if (rayStart != null) {
            rayStart.deallocate();
        }
        rayStart = null;

        if (rayEnd != null) {
            rayEnd.deallocate();
        }
        rayEnd = null;

        if (cornerA != null) {
            cornerA.deallocate();
        }
        cornerA = null;

        if (cornerB != null) {
            cornerB.deallocate();
        }
        cornerB = null;

        if (cornerC != null) {
            cornerC.deallocate();
        }
        cornerC = null;

        super._deallocateClass();
        // Reset after super returns, so the object can go through deallocation again once it is
        // reused from the pool.
        isDeallocating = false;

    }

    /**
     * Owning gun; clearGunReference uses its slot to clear the gun's back reference to this laser.
     */
    public Gun gun;
    /**
     * Aim angle the beam belongs to; paintBullet skips drawing while the player's current aim
     * angle differs from it.
     */
    public int lastShotId;
    /**
     * Scratch copies of position and endPoint that adjustToEntityBounds hands to
     * getPolygonIntersections.
     */
    public Point tempPosition;
    public Point tempEndPoint;
    /**
     * Last screen edge point from getScreenEdgePoint; advanceEndPoint pushes it further out and
     * isAtEndPoint compares endPoint with it.
     */
    public Point cachedEndPoint;

    /**
     * Scratch ray and rectangle corners reused by getScreenEdgePoint for diagonal angles.
     */
    public Point rayStart;
    public Point rayEnd;
    public Point cornerA;
    public Point cornerB;
    public Point cornerC;
    /**
     * Set in paintBullet; when true the drawn beam is 200 units longer and the impact VFX is
     * switched off.
     */
    public boolean atScreenEdge;
    /**
     * Started when the aim angle changes; paintBullet draws nothing while it runs.
     */
    public Timer rotationTimer;


    /**
     * Both base constructor arguments are zero; the geometry is set on each update.
     */
    protected Laser() {
        super(0, 0);
    }


    @Override
    public Point getImpactVFXPos() {
        // Falls back to the start position while no end point exists.
        return (endPoint == null) ? position : endPoint;
    }


    /**
     * Left empty; the impact effect is driven through vfx in paintBullet instead.
     */
    @Override
    public void playImpactVFX() {

    }

    /**
     * We tell our gun that we died.
     */
    @Override
    public void onDestroy() {
        // The gun's back reference is cleared before release, so a reused instance is not still
        // linked to its old gun.
        clearGunReference();

        laserPool.release(this); // We put ourself back in the pool.
    }

    /**
     * Once the end animation completes, the laser is removed and moved out of the way.
     */
    @Override
    public void animationStateComplete(int animIndex) {
        // Only animation 1, the end animation started by startEndAnimation, is handled; other
        // completions are ignored.
        switch (animIndex) {
            case 1:
                // Marks the laser for removal, then sets the end point, the start, the polygon
                // origin and all four corners to Float.MIN_VALUE.
                setRemove(true);

                endPoint.x = Float.MIN_VALUE;
                endPoint.y = Float.MIN_VALUE;

                position.x = Float.MIN_VALUE;
                position.y = Float.MIN_VALUE;

                collision.polygon.origin[0] = Float.MIN_VALUE;
                collision.polygon.origin[1] = Float.MIN_VALUE;

                collision.polygon.corners[0].x = Float.MIN_VALUE;
                collision.polygon.corners[0].y = Float.MIN_VALUE;

                collision.polygon.corners[1].x = Float.MIN_VALUE;
                collision.polygon.corners[1].y = Float.MIN_VALUE;

                collision.polygon.corners[2].x = Float.MIN_VALUE;
                collision.polygon.corners[2].y = Float.MIN_VALUE;

                collision.polygon.corners[3].x = Float.MIN_VALUE;
                collision.polygon.corners[3].y = Float.MIN_VALUE;

                // Bounds are recomputed from the reset corners so the object's rectangle matches
                // the parked polygon.
                updateBoundsFromPoints(collision.polygon.corners);

                // The gun is unlinked here as well as in onDestroy; clearGunReference nulls gun,
                // so the later call finds nothing to clear.
                clearGunReference();

                hide = true;
                vfx.setRemove(true);


                break;
        }
    }

    /**
     * Returns the hit point on the given object if it is closer to the player than nearestPoint,
     * otherwise nearestPoint.
     */
    public Point getNearestHitPoint(GameObject gameObject, Point nearestPoint) {
        // gradientPoint is simply the incoming nearestPoint, returned whenever the new hit is not
        // closer.
        Point gradientPoint = nearestPoint;

        //Point of entity being intersected
        if (gameObject != null) {
            // A fresh point, so a returned hit never aliases nearestPoint or a field of this
            // laser.
            Point point = new Point();

            // Horizontal beam: intersect the object's collision with the beam's centre line y =
            // position.y and keep the crossing nearest the start.
            if (rotation == 0 || rotation == 180) {
                float[] intersectedPoints = gameObject.collision.getIntersectionsAtY(this.position.y);

                if (intersectedPoints != null) {
                    point.x = Utility.closestValue(intersectedPoints, position.x);
                } else {
                    // When the centre line misses, sample the top and bottom edges of the beam's
                    // collision bounds; Float.MAX_VALUE marks an edge with no crossing.
                    float min = Float.MAX_VALUE;
                    float max = Float.MAX_VALUE;

                    float[] intersectedAtLeftEdge = gameObject.collision.getIntersectionsAtY(collision.getTop());
                    intersectedPoints = intersectedAtLeftEdge;
                    if (intersectedPoints != null) {
                        min = Utility.closestValue(intersectedPoints, position.x);
                    }

                    float[] intersectedAtRightEdge = gameObject.collision.getIntersectionsAtY(collision.getBottom());
                    intersectedPoints = intersectedAtRightEdge;
                    if (intersectedPoints != null) {
                        max = Utility.closestValue(intersectedPoints, position.x);
                    }

                    // Neither edge hits, so whichever side of the object's bounds is nearer the
                    // start is used.
                    if (min == Float.MAX_VALUE && max == Float.MAX_VALUE) {
                        point.x = Utility.closestValue(
                                new float[]{gameObject.collision.getLeft(), gameObject.collision.getRight()},
                                position.x);
                    } else if (min == Float.MAX_VALUE || max == Float.MAX_VALUE) {
                        // Exactly one edge hits, so that value is used.
                        point.x = (min == Float.MAX_VALUE ? max : min);
                    } else {
                        // Both edges hit: rotation 0 takes the larger x and 180 the smaller, e.g.
                        // min 300 and max 320 give 320 at 0 and 300 at 180.
                        point.x = (rotation == 0) ? (!(min > max) ? max : min) : (!(min < max) ? max : min);
                    }
                }

                // A hit behind the start along the beam is replaced by a point 100 units ahead,
                // e.g. position.x 200 at rotation 0 with a hit at 150 gives 300.
                if ((point.x - position.x) * (rotation == 0 ? 1 : -1) < 0) {
                    //Ignore if it is behind the position point
                    point.x = position.x + (rotation == 0 ? 1 : -1) * 100;
                }
                // The hit is kept only if it is closer to the player on this axis than the current
                // nearest point.
                if (Math.abs(point.x - player.position.x) < Math.abs(nearestPoint.x - player.position.x)) {
                    return point;
                } else {
                    return gradientPoint;
                }
            } else if (rotation == 90 || rotation == 270) {
                // Vertical beam: the same steps on the line x = position.x; rotation 270 points
                // toward larger y and 90 toward smaller y.
                float[] intersectedPoints = gameObject.collision.getIntersectionsAtX(position.x);

                if (intersectedPoints != null) {
                    point.y = Utility.closestValue(intersectedPoints, position.y);
                } else {
                    // When the centre line misses, edge samples come from the right and left
                    // bounds of the beam collision.
                    float min = Float.MAX_VALUE;
                    float max = Float.MAX_VALUE;
                    intersectedPoints = gameObject.collision.getIntersectionsAtX(collision.getRight());
                    if (intersectedPoints != null) {
                        max = Utility.closestValue(intersectedPoints, position.y);
                    }
                    intersectedPoints = gameObject.collision.getIntersectionsAtX(collision.getLeft());
                    if (intersectedPoints != null) {
                        min = Utility.closestValue(intersectedPoints, position.y);
                    }
                    if (min == Float.MAX_VALUE && max == Float.MAX_VALUE) {
                        point.y = Utility.closestValue(
                                new float[]{gameObject.collision.getTop(), gameObject.collision.getBottom()},
                                position.y);
                    } else if (min == Float.MAX_VALUE || max == Float.MAX_VALUE) {
                        point.y = (min == Float.MAX_VALUE ? max : min);
                    } else {
                        // Both edges hit: 90 takes the smaller y and 270 the larger.
                        point.y = (rotation == 90) ? (min < max ? min : max) : (min > max ? min : max);
                    }
                }

                // Same behind-the-start check as the horizontal case, using 100 units along y.
                if ((point.y - position.y) * (rotation == 270 ? 1 : -1) < 0) {
                    //Ignore if it is behind the position point
                    point.y = position.y + (rotation == 270 ? 1 : -1) * 100;
                }
                if (Math.abs(point.y - player.position.y) < Math.abs(nearestPoint.y - player.position.y)) {
                    return point;
                } else {
                    return gradientPoint;
                }
            } else if (rotation == Player.getRotationUpRight() || rotation == Player.getRotationDownLeft() || rotation == Player.getRotationUpLeft() || rotation == Player.getRotationDownRight()) {
                // Diagonal beam: crossings of the segment from position to endPoint, taking the
                // one nearest the start; with no crossings, point keeps its constructed value.
                ArrayList points;
                points = gameObject.collision.intersectSegmentPoints(position, endPoint);

                if (points.size() > 0) {
                    point = getNearestPoint(points, position);
                }

                // On diagonals, the full Euclidean distance from the player decides which point
                // wins.
                if (Utility.pointDistance(player.position, point) < Utility.pointDistance(player.position, nearestPoint)) {
                    return point;
                }
                return gradientPoint;
            }
        }
        // A null object leaves nearestPoint unchanged.
        return nearestPoint;
    }

    /**
     * If we have a gun, we tell the gun that the Laser has no reference now.
     */
    public final void clearGunReference() {
        // The slot number selects the concrete gun class: slot 5 is cast to LaserGun and slot 6 to
        // ThunderGun; other slots only drop this side of the link.
        if (gun != null) {
            if (gun.slot == 5) {
                ((LaserGun) gun).laser = null;
            } else if (gun.slot == 6) {
                ((ThunderGun) gun).laser = null;
            }
        }
        gun = null;
    }

    /**
     * Whether the end point matches the cached screen edge point.
     */
    public final boolean isAtEndPoint() {
        // Exact float comparison, so this is true only when both coordinates are identical.
        return endPoint.x == cachedEndPoint.x && endPoint.y == cachedEndPoint.y;
    }

    /**
     * Used as the shader multiplier in paintBullet: gunType 6 gives 1 when critical and 0.4
     * otherwise, gunType 5 gives 1.5 or 0.6, and any other type gives -1.
     */
    public final float getDamageMultiplier2() {
        if (gunType == 6) {
            if (isCritical) {
                return 1f;
            } else {
                return 0.4f;
            }
        } else if (gunType == 5) {
            if (isCritical) {
                return 1.5f;
            } else {
                return 0.6f;
            }
        }
        return -1f;
    }

    /**
     * Calculate end points for standard angles and any diagonals.
     */
    public final Point getScreenEdgePoint(float rot) {
        // Truncated to int for the axis checks, while the diagonal branch compares the original
        // float rot.
        int rotation = (int) rot;

        // Axis directions run straight to one side of PolygonMap.bulletRemoveRect and keep the
        // other coordinate of position, e.g. rot 0 with right 1280 and position.y 400 gives (1280,
        // 400).
        if (rotation == 0) {
            cachedEndPoint.set(PolygonMap.bulletRemoveRect.right, this.position.y);
            return cachedEndPoint;
        } else if (rotation == 180) {
            cachedEndPoint.set(PolygonMap.bulletRemoveRect.left, this.position.y);
            return cachedEndPoint;
        } else if (rotation == 90) {
            cachedEndPoint.set(this.position.x, PolygonMap.bulletRemoveRect.top);
            return cachedEndPoint;
        } else if (rotation == 270) {
            cachedEndPoint.set(this.position.x, PolygonMap.bulletRemoveRect.bottom);
            return cachedEndPoint;
        } else if (rotation == Player.getRotationUpRight() || rotation == Player.getRotationUpLeft() || rotation == Player.getRotationDownLeft() || rotation == Player.getRotationDownRight()) {
            //Use segment intersection to find the point of intersection
            rayStart.x = position.x;
            rayStart.y = position.y;
            // A ray 2048 units long along rot; sin is negated because y grows downward, so angles
            // turn counterclockwise on screen.
            rayEnd.x = rayStart.x + (Utility.cosDegrees(rot) * 2048);
            rayEnd.y = rayStart.y + (-Utility.sinDegrees(rot) * 2048);

            // Corners A-B-C trace the two rectangle edges the ray can leave through, e.g. up-right
            // uses the top edge A-B and the right edge B-C.
            if (rot == Player.getRotationUpRight()) {
                cornerA.set(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getTop());
                cornerB.set(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getTop());
                cornerC.set(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getBottom());
            } else if (rot == Player.getRotationUpLeft()) {
                cornerA.set(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getTop());
                cornerB.set(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getTop());
                cornerC.set(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getBottom());
            } else if (rot == Player.getRotationDownRight()) {
                cornerA.set(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getTop());
                cornerB.set(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getBottom());
                cornerC.set(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getBottom());
            } else if (rot == Player.getRotationDownLeft()) {
                cornerA.set(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getTop());
                cornerB.set(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getBottom());
                cornerC.set(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getBottom());
            }

            // The top or bottom edge is tested first; the side edge is tested only when the first
            // test misses.
            Point intersection1 = Utility.segmentIntersection(rayStart, rayEnd, cornerA, cornerB);
            Point intersection2 = null;
            if (intersection1 == null) {
                intersection2 = Utility.segmentIntersection(rayStart, rayEnd, cornerB, cornerC);
            }

            // If neither edge is crossed, the ray end itself is used and a warning is printed.
            if (intersection1 == null && intersection2 == null) {
                Debug.print("Laser: Could not find screen edge, failsafe used for rot: " + rot, (short) 2);
                intersection2 = new Point(rayEnd);
            }

            // For diagonals the intersection object itself is returned, while cachedEndPoint
            // receives a copy of its coordinates.
            Point intersectionPoint = (intersection2 != null ? intersection2 : intersection1);
            cachedEndPoint.set(intersectionPoint);
            return intersectionPoint;
        }

        // Any other angle is logged and null is returned.
        Debug.print("LASER ROTATION UNEXPECTED: " + rot, (short) 2);
        return null;
    }

    /**
     * Returns the point of the list that is closest to the given position.
     */
    public final Point getNearestPoint(ArrayList points, Point position1) {

        // Linear scan; ties keep the earlier point because the comparison is strict.
        Iterator iter = points.iterator();
        Point pt;
        float minDis = Float.MAX_VALUE;
        float tempDis;
        // The result is a copy, so changing it does not touch the list's points; an empty list
        // returns this freshly built point.
        Point minPoint = new Point();

        while (iter.hasNext()) {
            pt = (Point) iter.next();
            tempDis = Utility.pointDistance(position1, pt);
            if (tempDis < minDis) {
                minPoint.copyFrom(pt);
                minDis = tempDis;
            }
        }
        return minPoint;
    }

    /**
     * Moves the cached end point 12 units further along our rotation.
     */
    public final void advanceEndPoint() {
        // Uses the same direction rules as setImpactOffset: 0 is +x, 180 is -x, 270 is +y and 90
        // is -y, e.g. rotation 0 moves x from 1280 to 1292.
        if (rotation == 0 || rotation == 180) {
            cachedEndPoint.x += (rotation == 0 ? 1 : -1) * 12;
        } else if (rotation == 90 || rotation == 270) {
            cachedEndPoint.y += (rotation == 270 ? 1 : -1) * 12;
        } else if (rotation == Player.getRotationUpRight() || rotation == Player.getRotationUpLeft() || rotation == Player.getRotationDownRight() || rotation == Player.getRotationDownLeft()) {
            // Diagonals step 12 units along the cosine and the negated sine of the angle.
            float newX = (cachedEndPoint.x + (Utility.cosDegrees(rotation) * 12));
            float newY = (cachedEndPoint.y + (-Utility.sinDegrees(rotation) * 12));
            cachedEndPoint.set(newX, newY);
        }
    }

    /**
     * Event 12 fits the end point to the given entity's bounds.
     */
    @Override
    public void onExternalEvent(int id, Entity target) {
        // Only event 12 is handled; other ids are ignored.
        switch (id) {
            case 12:
                adjustToEntityBounds(target);
                break;
        }
    }

    /**
     * Moves the end point to the near edge of the entity's bounds.
     * For Spine collisions the bounds come from the intersections with the laser segment.
     */
    public final void adjustToEntityBounds(Entity spineEntity) {
        // No entity, or no game object, leaves the end point unchanged.
        if (spineEntity == null || spineEntity.gameObject == null) {
            return;
        }

        GameObject e1 = spineEntity.gameObject;

        // Works on a copy, so endPoint is only written through setImpactOffset at the end.
        Point eP = new Point(endPoint);

        float minX, maxX, minY, maxY;
        if (e1.collision instanceof CollisionSpine || e1.collision instanceof CollisionSpineAABB) {
            // The current segment is copied into scratch points, and those are passed in rather
            // than the live fields.
            tempPosition.set(position);
            tempEndPoint.set(endPoint);

            ArrayList polyPoints = e1.collision.getPolygonIntersections(tempPosition, tempEndPoint);

            // The bounds start from ±Integer.MAX_VALUE. If there are no intersection points, the
            // collision bounds are used instead.
            minX = +Integer.MAX_VALUE;
            maxX = -Integer.MAX_VALUE;
            minY = +Integer.MAX_VALUE;
            maxY = -Integer.MAX_VALUE;

            // Bounding box of the points where the beam segment crosses the spine polygon.
            for (int i = 0; i < polyPoints.size(); i++) {

                Point p = (Point) polyPoints.get(i);

                if (p.x < minX) {
                    minX = p.x;
                }
                if (p.x > maxX) {
                    maxX = p.x;
                }
                if (p.y < minY) {
                    minY = p.y;
                }
                if (p.y > maxY) {
                    maxY = p.y;
                }
            }
            if (polyPoints.size() == 0) {
                minX = e1.collision.getLeft();
                maxX = e1.collision.getRight();
                minY = e1.collision.getTop();
                maxY = e1.collision.getBottom();
            }
        } else {
            minX = e1.collision.getLeft();
            maxX = e1.collision.getRight();
            minY = e1.collision.getTop();
            maxY = e1.collision.getBottom();
        }

        // Horizontal: the nearer of the left and right bound, pushed 100 units ahead if it lies
        // behind the start; e.g. position.x 100 with bounds 400 and 500 at rotation 0 gives 400,
        // and setImpactOffset then sets endPoint.x to 412.
        if (rotation == 0 || rotation == 180) {
            eP.x = Utility.closestValue(new float[]{minX, maxX}, position.x);

            if ((eP.x - position.x) * (rotation == 0 ? 1 : -1) < 0) {
                eP.x = position.x + (rotation == 0 ? 1 : -1) * 100;
            }
        } else if (rotation == 90 || rotation == 270) {
            // Vertical: the same with the top and bottom bounds, with +y as the forward direction
            // for 270.
            eP.y = Utility.closestValue(new float[]{minY, maxY}, position.y);

            if ((eP.y - position.y) * (rotation == 270 ? 1 : -1) < 0) {
                eP.y = position.y + (rotation == 270 ? 1 : -1) * 100;
            }
        } else {

            //Diagonal laser
            eP.x = Utility.closestValue(new float[]{minX, maxX}, position.x);

            // Diagonal x direction is positive for rotations up to 90 or from 270 upward.
            if ((eP.x - position.x) * ((rotation <= 90 || rotation >= 270) ? 1 : -1) < 0) {
                eP.x = position.x + ((rotation <= 90 || rotation >= 270) ? 1 : -1) * 100;
            }

            eP.y = Utility.closestValue(new float[]{minY, maxY}, position.y);

            // Diagonal y direction is positive for rotations of 180 and above, since y grows
            // downward.
            if ((eP.y - position.y) * ((rotation >= 180) ? 1 : -1) < 0) {
                eP.y = position.y + ((rotation >= 180) ? 1 : -1) * 100;
            }
        }


        setImpactOffset(eP);

        // vfx shares the endPoint object, and the collision quad is rebuilt so both follow the new
        // end.
        vfx.position = endPoint;
        vfx.update();
        updateCollision();
    }

    /**
     * Set the endpoint to the given point with an offset of 12.
     */
    public final void setImpactOffset(Point position) {
        // Null leaves endPoint unchanged. Axis cases move only the coordinate along the beam, so
        // the other coordinate keeps its earlier value, which setEndPointFromRotation takes from
        // position.
        if (position != null) {
            if (rotation == 0 || rotation == 180) {
                endPoint.x = position.x + ((rotation == 0 ? 1 : -1) * 12);
            } else if (rotation == 90 || rotation == 270) {
                endPoint.y = position.y + ((rotation == 270 ? 1 : -1) * 12);
            } else if (rotation == Player.getRotationUpRight() || rotation == Player.getRotationUpLeft() || rotation == Player.getRotationDownRight() || rotation == Player.getRotationDownLeft()) {
                // Diagonals place the end 12 units past the hit along the beam direction.
                float newX = (position.x + (Utility.cosDegrees(rotation) * 12));
                float newY = (position.y + (-Utility.sinDegrees(rotation) * 12));
                endPoint.set(newX, newY);
            }
        }
    }

    /**
     * For the given angle, set the endpoint for that direction.
     */
    public final void setEndPointFromRotation(float rot) {
        // Copies the edge point's coordinates, so endPoint stays a separate object from
        // cachedEndPoint.
        Point endPoint = getScreenEdgePoint(rot);
        this.endPoint.set(endPoint);
    }

    /**
     * Places the laser's start at the player bone matching the current rotation.
     */
    public final void updatePositionFromPlayer() {
        // With the spine rig active, the start follows the head bone for horizontal shots, the
        // left hand for 90, the right hand for 270 and the gun bone for diagonals.
        int rot = (int) rotation;
        //Laser in spine
        if (player.isSpineRigActive()) {
            if (rot == 0 || rot == 180) {
                position.x = player.headBone.getWorldX();
                position.y = player.headBone.getWorldY();
            } else if (rot == 90) {
                position.x = player.leftHandBone.getWorldX();
                position.y = player.leftHandBone.getWorldY();
            } else if (rot == 270) {
                position.x = player.rightHandBone.getWorldX();
                position.y = player.rightHandBone.getWorldY();
            } else if (rot == Player.getRotationUpRight() || rot == Player.getRotationUpLeft() || rot == Player.getRotationDownRight() || rot == Player.getRotationDownLeft()) {
                Bone gunBone = player.getGunBone();
                position.x = gunBone.getWorldX();
                position.y = gunBone.getWorldY();
            }

        }
        else {
            // Otherwise the start follows the body bone, offset across the beam by waveOffset for
            // axis shots.
            if (rot == 0 || rot == 180) {
                position.y = player.getBodyBone().getWorldY() - waveOffset;
                position.x = player.getBodyBone().getWorldX();
            } else if (rot == 90) {
                position.x = player.getBodyBone().getWorldX() - waveOffset;
                // Vertical shots also add the player's vertical velocity to y.
                position.y = player.getBodyBone().getWorldY() + player.velocity.y;
            } else if (rot == 270) {
                position.x = player.getBodyBone().getWorldX() - waveOffset;
                position.y = player.getBodyBone().getWorldY() + player.velocity.y;
            } else if (rot == Player.getRotationUpRight() || rot == Player.getRotationUpLeft() || rot == Player.getRotationDownRight() || rot == Player.getRotationDownLeft()) {
                position.x = player.getBodyBone().getWorldX();
                position.y = player.getBodyBone().getWorldY();
            }
        }
        // Logged on every call.
        Debug.log("posX: " + position);
    }

    /**
     * Draws the beam by repeating the current frame from the start to the end point.
     */
    @Override
    public void paintBullet(PolygonSpriteBatch polyBatch, Point cameraOffset) {
        // Nothing is drawn while a rotation change is settling.
        if (rotationTimer.isRunning()) {
            return;
        }

        // While aiming and not disabled, or while overheated, cachedEndPoint is pushed 12 units
        // out before the comparison.
        if ((player.isAiming && !player.isDisabled()) || player.isOverheated()) {
            advanceEndPoint();
            atScreenEdge = isAtEndPoint();
        }

        // A weapon switch or a changed aim angle refills the player's ammo and skips drawing for
        // this frame.
        if (player.isSwitchingWeapon() || lastShotId != player.getAimAngle()) {
            PlayerInventory.getFor(player).refillAmmo();
            return;
        }

        float length;
        // Beam length is measured along the axis for straight shots and as Euclidean distance for
        // diagonals.
        if (rotation == 0 || rotation == 180) {
            length = Math.abs(position.x - endPoint.x);
        } else if (rotation == 90 || rotation == 270) {
            length = Math.abs(position.y - endPoint.y);
        } else {
            length = Utility.pointDistance(position, endPoint);
        }

        // At the screen edge the beam is drawn 200 units longer.
        if (atScreenEdge) {
            length += 200;

        }


        // Only the current frame of the current animation is tiled.
        SpriteFrame frame = animation.frames[animation.currentAnimation][animation.currentFrame];

        // The tile count rounds up: length 250 with frame width 64 gives 3 full tiles and a
        // remainder of 58, so 4 tiles.
        int times = (int) (length / animation.getFrameWidth());
        float remainder = length % animation.getFrameWidth();
        if (remainder != 0) {
            times++;
        }

        float shaderMULValue = getDamageMultiplier2();
        float angle = (float) Utility.angleBetween(position.x, position.y, endPoint.x, endPoint.y);

        // Half the frame height, used to centre each tile on the beam line and as its rotation
        // origin.
        float adx = animation.getFrameHeight() / 2;
        for (int i = 0; i < times; i++) {
            // Each tile starts one frame width further along the beam angle, with y decreasing as
            // the sine grows.
            float x1 = position.x + ((animation.getFrameWidth() * i) * Utility.cosDegrees(angle));
            float y1 = position.y - adx - ((animation.getFrameWidth() * i) * Utility.sinDegrees(angle));

            float width;
            // The last tile is cut to the remainder so the beam ends at its length; in the example
            // the fourth tile is 58 wide.
            if (remainder != 0 && i == times - 1) {
                width = remainder;
            } else {
                width = frame.image.getWidth();
            }
            Bitmap.drawFrameTinted(
                    polyBatch,
                    frame,
                    x1, // x
                    y1, // y
                    0, // s_x
                    0, // s_y
                    (int) width, // s_w
                    frame.image.getHeight(), // s_h
                    0, // o_x
                    animation.getFrameHeight() / 2,  // o_y
                    angle, // angle
                    1, // alpha
                    shaderMULValue, // shader
                    cameraOffset // cameraOffset
            );

        }

        // The impact effect plays only while the beam stops short of the screen edge.
        if (vfx != null && !atScreenEdge) {
            vfx.turnOnSpineVFXCreation();
            AdditiveObjectManager.playVFX(1, vfx);
        } else if (vfx != null) {
            vfx.turnOffSpineVFXCreation();
        }
    }

    @Override
    public void updateBullet() {
        // Order matters: the animation and collision flags are reset and the start is moved first,
        // then the end and the collision quad are derived from it.
        animation.update();
        clearCollisions();
        frameCounter++;
        // Wraps so the counter stays in 0..1000.
        if (frameCounter > 1000) {
            frameCounter = 0;
        }
        // Every third update flips waveOffset, so the start jitters from side to side.
        if (frameCounter % 3 == 0) {
            waveOffset *= -1;
        }

        updatePositionFromPlayer();

        // Firing and enabled: aim, measure and find hits; otherwise the beam fades out.
        if (player.isFiringActive() && !player.isDisabled()) {

            //Newly calculated rotation
            rotation = player.getAimAngle();

            // A new aim angle starts rotationTimer; the timer is stopped once advance(1) returns
            // true, after which paintBullet draws again.
            if (oldRotation != rotation) {
                rotationTimer.startSafely();
            }

            if (rotationTimer.advance(1)) {
                rotationTimer.stop();
            }

            if (vfx != null) {
                // The VFX is rotated 90 degrees from the beam angle.
                vfx.rotation = rotation + 90;
            }

            //Stretch the end point to the screen edge before looking for hits
            setEndPointFromRotation(rotation);
            // The collision quad now spans the full beam, so the overlap tests below see
            // everything up to the edge.
            updateCollision();

            hide = false;

            Point point;
            //Entity Intersection
            {
                // Enemy pass: among objects in the laser's grid cells whose collision overlaps the
                // beam and whose HP is above 0, keep the one nearest the player by squared
                // distance.
                GameObject nearestEnemy = null;
                float minimumEnemyDistSqr = Float.MAX_VALUE;

                for (int i = 0; i < cellID.length; i++) {
                    DictionaryKeyValue cPolyColl = PolygonMap.getInstance().grid.get(cellID[i]).getUidEntityMap();

                    Iterator iter2 = cPolyColl.keyIterator();

                    while (iter2.hasNext()) {
                        GameObject obj = (GameObject) cPolyColl.get(iter2.next());

                        // Each visited object's collisions are cleared before testing, whether or
                        // not it is hit.
                        obj.clearCollisions();
                        if (obj.collision == null) {
                            if (Debug.debugMode) {
                                DebugScreenDisplay.showMessage("enemy.collision was null for " + obj, 1000);
                            }
                        }

                        if (obj.collision != null && obj.collision.isCollidingWith(collision)) {
                            // Objects at 0 HP or below are skipped.
                            if (!(obj.currentHP > 0)) {
                                continue;
                            }

                            float distSqr = Utility.squaredPointDistance(player.position, obj.position);

                            if (minimumEnemyDistSqr > distSqr) {
                                minimumEnemyDistSqr = distSqr;
                                nearestEnemy = obj;
                            }
                        }
                    }
                }

                // Terrain search starts from the screen edge point, so a beam with no hit runs to
                // the edge.
                point = getScreenEdgePoint(rotation);

                //Polygon intersection
                float minimumTerrainDistSqr = Float.MAX_VALUE;

                // Terrain pass: polygons in the same cells that overlap the beam and lack
                // FLAG_BULLET_IGNORE.
                for (int i = 0; i < cellID.length; i++) {
                    if (PolygonMap.getInstance().grid.containsKey(cellID[i])) {
                        DictionaryKeyValue cPolyColl = PolygonMap.getInstance().grid.get(cellID[i]).getPolyMap();

                        Iterator iter2 = cPolyColl.keyIterator();

                        while (iter2.hasNext()) {
                            CollisionPoly key = (CollisionPoly) cPolyColl.get(iter2.next());

                            if (!key.isCollidingWith(collision)) {
                                continue;
                            }
                            if ((key.flags & CollisionPoly.FLAG_BULLET_IGNORE) != 0) {
                                continue;
                            }

                            Point pt = new Point();
                            float dist;

                            // Straight beams take the crossing nearest the start on the beam line;
                            // pt gets only that coordinate.
                            if (rotation == 0 || rotation == 180) {
                                // A polygon that does not cross the beam's line is skipped.
                                float[] hits = key.getIntersectionsAtY(position.y);
                                if (hits == null) {
                                    continue;
                                }
                                pt.x = Utility.closestValue(hits, position.x);
                                dist = Math.abs(position.x - pt.x);
                            } else if (rotation == 90 || rotation == 270) {
                                float[] hits = key.getIntersectionsAtX(position.x);
                                if (hits == null) {
                                    continue;
                                }
                                pt.y = Utility.closestValue(hits, position.y);
                                dist = Math.abs(position.y - pt.y);
                            } else {
                                // Diagonals take the nearest of the crossings between the polygon
                                // and the beam's collision quad.
                                Iterator it = key.intersectionPoints(collision.polygon).iterator();
                                Point minPt = new Point();
                                dist = Float.MAX_VALUE;
                                while (it.hasNext()) {
                                    Point p = (Point) it.next();
                                    float pointDist = Utility.pointDistance(position, p);
                                    if (pointDist < dist) {
                                        minPt.copyFrom(p);
                                        dist = pointDist;
                                    }
                                }

                                pt.copyFrom(minPt);
                            }
                            // Squared so it compares with minimumTerrainDistSqr; the polygon
                            // nearest the start wins.
                            dist *= dist;

                            if (minimumTerrainDistSqr > dist) {
                                minimumTerrainDistSqr = dist;
                                point = pt;
                            }
                        }
                    }
                }

                // The enemy hit replaces the terrain or edge point only if it is closer to the
                // player.
                point = getNearestHitPoint(nearestEnemy, point);
            }

            // The end is placed 12 units past the chosen hit.
            setImpactOffset(point);

            vfx.position = endPoint;
        } else {
            // Not firing: impact is marked as played and the end animation starts.
            isImpactPlayed = true;
            startEndAnimation();
        }

        //Update VFX at end during its animation loop
        vfx.update();
        // Both calls run in either branch, so the effect and the quad follow the beam through the
        // end animation.
        updateCollision();
    }

    /**
     * Plays the end animation and stops the laser from colliding.
     */
    public void startEndAnimation() {
        // The guard makes this run once; later calls during animation 1 do nothing.
        if (animation.currentAnimation != 1) {
            Entity linkedVFX = player.linkedEntity;

            if (linkedVFX != null) {
                // The player's linked entity is removed.
                linkedVFX.setRemove(true);
            }
            // Plays animation 1 once; its completion is handled in animationStateComplete.
            animation.play(1, false, 1);
            // Tagged so the fading beam stops colliding.
            collision.applyTag("ignoreCollisions");
        }
    }

    @Override
    public void updateCollision() {
        // Builds a quad 60 units wide around the segment from position to endPoint, with corners
        // relative to the origin at position. (sin, cos) times 30 is the perpendicular offset;
        // e.g. rotation 0 with endPoint 500 to the right gives corners (0,-30), (0,30), (500,30),
        // (500,-30).
        collision.polygon.origin[0] = position.x;
        collision.polygon.origin[1] = position.y;

        collision.polygon.corners[0].x = -30f * Utility.sinDegrees(rotation);
        collision.polygon.corners[0].y = -30f * Utility.cosDegrees(rotation);

        collision.polygon.corners[1].x = 30f * Utility.sinDegrees(rotation);
        collision.polygon.corners[1].y = 30f * Utility.cosDegrees(rotation);

        collision.polygon.corners[2].x = (endPoint.x - position.x) + 30f * Utility.sinDegrees(rotation);
        collision.polygon.corners[2].y = (endPoint.y - position.y) + 30f * Utility.cosDegrees(rotation);

        collision.polygon.corners[3].x = (endPoint.x - position.x) - 30f * Utility.sinDegrees(rotation);
        collision.polygon.corners[3].y = (endPoint.y - position.y) - 30f * Utility.cosDegrees(rotation);

        // For that example, left becomes position.x, right position.x + 500, top position.y - 30
        // and bottom position.y + 30.
        updateBoundsFromPoints(collision.polygon.corners);
    }

    /**
     * Update rectangular bounds in relation to corner points.
     */
    public final void updateBoundsFromPoints(Point points[]) {
        // Writes each edge to both the polygon and this object's own bounds; top is the smallest y
        // and bottom the largest, so y grows downward.
        collision.polygon.right = right = collision.polygon.origin[0] + Utility.maxOfValues(points[0].x, points[1].x, points[2].x, points[3].x);
        collision.polygon.left = left = collision.polygon.origin[0] + Utility.minOfValues(points[0].x, points[1].x, points[2].x, points[3].x);
        collision.polygon.top = top = collision.polygon.origin[1] + Utility.minOfValues(points[0].y, points[1].y, points[2].y, points[3].y);
        collision.polygon.bottom = bottom = collision.polygon.origin[1] + Utility.maxOfValues(points[0].y, points[1].y, points[2].y, points[3].y);
    }

    @Override
    public void onCollisionFirstHit(GameObject go) {
    }

    /**
     * Add once per Laser impact with an entity to avoid multiple instances of recorded accuracy.
     */
    @Override
    public void onCollisionBullet(GameObject go) {
        // Records a hit at most once per laser, and only after it has damaged something.
        if (hasRegisteredForAccuracy || !hasDamagedObject) {
            return;
        }

        ScoreManager.accuracy.recordHit(gunType);
        hasRegisteredForAccuracy = true;
    }

    /**
     * When laser's HP becomes 0, it will be removed.
     */
    @Override
    public void onBulletDie() {
        // Removal is requested only when HP has reached 0 or below.
        if (currentHP <= 0) {
            setRemove(true);
        }
    }

    /**
     * Empty, so damaged objects are not listed by this class.
     */
    @Override
    public void addToDamagedObjectList(GameObject object) {
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Always updated, whatever the rectangle.
        return true;
    }

    @Override
    public void checkForTerrain() {
    }

    @Override
    public void updateWithSimpleObject() {
    }

    @Override
    public void updateObjectBounds() {
        // Bounds come from the collision corners rather than a sprite rectangle.
        updateBoundsFromPoints(collision.polygon.corners);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Always reported as inside any rectangle.
        return true;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

}
