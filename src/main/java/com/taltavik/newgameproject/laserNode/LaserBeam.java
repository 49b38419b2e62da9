/*
 * Implements the damaging beam drawn between two points and the per-frame hit bookkeeping around
 * it. Each hit is checked against the vertical line at the start x, and the end y is moved to the
 * nearest crossing, so damage lands and the impact effect shows there. The owner supplies the
 * endpoints and the four-corner collider; this class turns the corners into bounds. update reads
 * and clears the per-frame hit flag, and reports hits inside the sound rectangle through static
 * fields that all beams share.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class LaserBeam extends Enemy {
    /**
     * Set only through setEndpoints, which stores the given objects rather than copies, so the
     * beam follows whatever owns these points.
     */
    public Point startPoint;
    public Point endPoint;
    public boolean collided;
    public boolean playerOwned;
    public Bitmap laserBitmap;
    public boolean deallocated = false;
    public int drawFrame = 0;
    public boolean deallocating = false;
    public Entity impactVFX = null;
    /**
     * anyBeamHit and sharedVolume are shared by every beam: update raises them, and
     * resetStaticFields or _initStatic clears them.
     */
    public static long lastHitTime;
    public static boolean anyBeamHit;
    public static float sharedVolume;
    // The entity volume the beam was created with.
    public float maxVolume;

    /**
     * Clears the per-frame shared hit flag and volume; lastHitTime is left alone.
     */
    public static void resetStaticFields() {
        anyBeamHit = false;
        sharedVolume = 0;
    }

    public VFXData impactVFXData;

    public LaserBeam(int ID, EntityMapInfo eMapInfo, float damage, boolean playerBullet, String animName, String impactAnimName, VFXData impactVFXData) {
        super(ID, eMapInfo);
        this.targetable = false;
        Bitmap.setPackingMode(Bitmap.Packing.NONE);
        BitmapCacher.loadLaserAnimations();
        // A damage of 0 falls back to 1, so a beam always deals something.
        if (damage != 0) {
            this.damage = damage;
        } else {
            this.damage = 1.0f;
        }
        this.maxVolume = volume;
        // The collider starts with four zero corners; updateColliderShape and updateObjectBounds
        // fill in the real shape later.
        collision = new CollisionPoly("laserCollider", new float[]{position.x, position.y, this.position.z}, new float[4][2], this.left, this.right, this.top, this.bottom, eMapInfo.attributes);
        if (playerBullet) {
            collision.setCollisionTag("playerBullet");
        } else {
            collision.setCollisionTag("enemyBulletNonDestroyable");
        }
        animation = (Animation) BitmapCacher.laserAnimations.get(animName);
        this.impactVFXData = impactVFXData;
        // Player beams join the bullet manager's collision list, which setRemove leaves again, and
        // draw just under the player.
        if (playerBullet) {
            CustomBulletManager.getInstance().collisionObjects.add(this);
            drawOrder = ViewGameplay.playerManager.getPlayer().drawOrder - 0.1f;
        }
        deallocated = false;
    }

    @Override
    public void onObjectOverlap(GameObject gameObject) {

    }

    @Override
    public void onObjectHit(GameObject go) {
        if (deallocated) return;
        if (go.isImmune) return;
        if (go.hide) return;
        if (go.currentHP <= 0) return;
        // The beam is tested as a vertical line at the start x; null means the object is not
        // crossed, and the method then ends with no damage and no impact effect.
        float[] y_a = go.collision.getYIntersections(this.startPoint.x);
        if (y_a == null) {
            return;
        }
        // Of all crossings, the one nearest the start y is used.
        float y = Utility.closestValue(y_a, startPoint.y);
        if (y >= this.endPoint.y) {
            this.endPoint.y = y;
            collided = true;
            // Extra damage scaled by the player's missing HP fraction, applied only while the
            // ability is active. For example, damage 10 with the player at 25 of 100 HP gives 10 ×
            // 0.75 = 7.5; otherwise this call passes 0.
            go.takeDamage(this, AbilityManager.isAbilityActive("lowHPDamageBoost") ? damage * (1 - ViewGameplay.playerManager.getPlayer().currentHP / ViewGameplay.playerManager.getPlayer().maxHP) : 0);
            go.takeDamage(this, damage);

        } else {
            Debug.log("No Collision");
        }
        // Runs on both branches, so the impact effect is placed at the current end even when no
        // collision was recorded.
        playImpactVFX();

    }

    @Override
    public void updateObjectBounds() {
        updateBoundsFromPoints(((CollisionPoly) this.collision.collisionPoly).points);
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        if (deallocated) return;
        Bitmap laser = animation.frames[animation.currentAnimation][animation.currentFrame].image;
        drawFrame = -1;
        float l = Utility.pointDistance(startPoint, endPoint);
        // The length is divided by the x scale because drawStretched scales it again: a 200-unit
        // beam at scale 2 draws a 100-pixel-wide source. The origin (0, half height) makes the
        // sprite rotate about the centre of its start edge.
        Bitmap.drawStretched(spriteBatch, laser, startPoint.x, startPoint.y - laser.getHeight() / 2, drawFrame, -1,
                (int) (l * (1 / getScaleX())), laser.getHeight(), 0, laser.getHeight() / 2, (float) Utility.angleBetweenPoints(startPoint, endPoint), getScaleX(), getScaleY(), cameraOffset);
        collision.paint(spriteBatch, cameraOffset);
    }

    @Override
    public void update() {
        if (deallocated) return;
        // The hit flag of the frame is read, then cleared for the next frame's hits.
        boolean hit = collided;
        collided = false;
        animation.update();
        if (!hit) {
            return;
        }
        // The volume is kept as the largest among beams that hit this frame, e.g. beams at 0.4 and
        // 0.7 leave sharedVolume at 0.7.
        if (this.areObjectBoundsInsideRect(PolygonMap.soundRect)) {
            LaserBeam.anyBeamHit = true;
            LaserBeam.sharedVolume = (volume > LaserBeam.sharedVolume ? volume : LaserBeam.sharedVolume);
        }
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX additiveVFX, int animationID) {
        super.onAdditiveVFXComplete(additiveVFX, animationID);
        // Clearing the reference here lets the next hit create a fresh effect instead of moving
        // one that has finished.
        if (additiveVFX.equals(impactVFX)) {
            impactVFX = null;
        }
    }

    @Override
    public void onVFXComplete(VFX vfx, int animationID) {
        super.onVFXComplete(vfx, animationID);
        if (vfx.equals(impactVFX)) {
            impactVFX = null;
        }
    }

    @Override
    public void onCreatedAllObjects() {
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        if (deallocated) return;
        drawBounds(spriteBatch, cameraOffset);
    }

    public static void _initStatic() {
        LaserBeam.lastHitTime = 0;
        LaserBeam.anyBeamHit = false;
        LaserBeam.sharedVolume = 0;
    }

    public void setCollided(boolean b) {
        this.collided = b;
    }

    public static void _deallocateStatic() {
        LaserBeam.anyBeamHit = false;
    }

    public boolean isCollided() {
        return collided;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect range) {
        return super.areObjectBoundsInsideRect(range);
    }

    /**
     * Stores references, not copies; LaserNode passes its own position and its master's, so the
     * beam tracks both nodes without further calls.
     */
    public void setEndpoints(Point startPoint, Point endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public void setDrawOrder(float drawOrder) {
        this.drawOrder = drawOrder;
    }

    /**
     * Each bound is the collider origin plus the min or max of the four corner offsets, written to
     * both the collider and this entity. For example, origin x 50 with corner x offsets 0, 0, 100,
     * 100 gives left 50 and right 150.
     */
    private void updateBoundsFromPoints(Point[] collPoints) {
        if (deallocated) return;
        ((CollisionPoly) this.collision.collisionPoly).right = this.right = ((CollisionPoly) this.collision.collisionPoly).origin[0] + Utility.maxOfValues(collPoints[0].x, collPoints[1].x, collPoints[2].x, collPoints[3].x);
        ((CollisionPoly) this.collision.collisionPoly).left = this.left = ((CollisionPoly) this.collision.collisionPoly).origin[0] + Utility.minOfValues(collPoints[0].x, collPoints[1].x, collPoints[2].x, collPoints[3].x);
        ((CollisionPoly) this.collision.collisionPoly).top = this.top = ((CollisionPoly) this.collision.collisionPoly).origin[1] + Utility.minOfValues(collPoints[0].y, collPoints[1].y, collPoints[2].y, collPoints[3].y);
        ((CollisionPoly) this.collision.collisionPoly).bottom = this.bottom = ((CollisionPoly) this.collision.collisionPoly).origin[1] + Utility.maxOfValues(collPoints[0].y, collPoints[1].y, collPoints[2].y, collPoints[3].y);
    }

    // Copies the origin and the four corner offsets into the existing collider.
    public void updateColliderShape(float[] reference, float[][] colliderPoints) {
        if (deallocated) return;
        ((CollisionPoly) this.collision.collisionPoly).origin[0] = reference[0];
        ((CollisionPoly) this.collision.collisionPoly).origin[1] = reference[1];
        ((CollisionPoly) this.collision.collisionPoly).points[0].x = colliderPoints[0][0];
        ((CollisionPoly) this.collision.collisionPoly).points[0].y = colliderPoints[0][1];
        ((CollisionPoly) this.collision.collisionPoly).points[1].x = colliderPoints[1][0];
        ((CollisionPoly) this.collision.collisionPoly).points[1].y = colliderPoints[1][1];
        ((CollisionPoly) this.collision.collisionPoly).points[2].x = colliderPoints[2][0];
        ((CollisionPoly) this.collision.collisionPoly).points[2].y = colliderPoints[2][1];
        ((CollisionPoly) this.collision.collisionPoly).points[3].x = colliderPoints[3][0];
        ((CollisionPoly) this.collision.collisionPoly).points[3].y = colliderPoints[3][1];
    }

    public void setPlayerOwned(boolean b) {
        this.playerOwned = b;
    }

    @Override
    public void _deallocateClass() {
        // Stops re-entry while super._deallocateClass runs; the flag is reset at the end.
        if (deallocating) return;
        deallocating = true;
        if (startPoint != null) {
            startPoint.deallocate();
        }
        startPoint = null;
        if (endPoint != null) {
            endPoint.deallocate();
        }
        endPoint = null;
        if (laserBitmap != null) {
            laserBitmap.dispose();
        }
        laserBitmap = null;

        super._deallocateClass();
        deallocating = false;

    }

    public static void noOp() {
    }

    @Override
    public void setRemove(boolean b) {
        super.setRemove(b);
        if (CustomBulletManager.getInstance().collisionObjects != null && b)
            CustomBulletManager.getInstance().collisionObjects.remove(this);
    }

    public void playImpactVFX() {
        // One effect per beam is created, then only moved to the end point on later hits until a
        // completion callback clears it.
        if (impactVFX == null) {
            impactVFX = VFXData.createVFX(impactVFXData, endPoint.x, endPoint.y, false, 1, 0, this.getScaleY(), false, this, false, null);
        } else {
            impactVFX.position.x = endPoint.x;
            impactVFX.position.y = endPoint.y;
        }
    }
}
