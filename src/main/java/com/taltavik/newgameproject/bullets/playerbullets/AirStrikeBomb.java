/*
 * Pooled bomb bullet: spawn takes an instance from the static pool, initialize resets it from
 * BulletData and the static config, and only then is it added to the PolygonMap entity and
 * game-object lists. For 0.22 seconds after spawn the terrain check is skipped. After that, moving
 * onto solid ground, or onto a one-way platform while not rising, kills it. A collider already in
 * AirStrikePlane.hitObjects is not damaged again by any bomb, since that map is shared through the
 * class. On death it flags itself for removal, and onDestroy hands it back to the pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class AirStrikeBomb extends Bullet {

    /**
     * Config and pool are shared by every bomb; _initStatic nulls them and _deallocateStatic
     * releases them.
     */
    public static ConfigrationAttributes bombConfig;
    public static ObjectPool bombPool;
    /**
     * Grace-period timer that initialize restarts on each spawn; checkForTerrain advances and
     * stops it.
     */
    public Timer timer;

    public static void _initStatic() {
        bombConfig = null;
        bombPool = null;
    }

    public static void _deallocateStatic() {
        if (bombConfig != null) bombConfig.release();
        bombConfig = null;
        if (bombPool != null) {
            // Walks every pooled list, deallocates each non-null bomb and empties the list before
            // the pool itself is deallocated.
            Object[] lists = bombPool.objectLists.getAllValues();
            for (int i = 0; i < bombPool.objectLists.size(); i++) {
                ArrayList list = (ArrayList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((AirStrikeBomb) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            bombPool.deallocate();
        }
        bombPool = null;
    }

    protected AirStrikeBomb() {
        super(0, 0);
    }

    public static AirStrikeBomb spawn(BulletData data) {
        AirStrikeBomb bomb = (AirStrikeBomb) bombPool.getObject(AirStrikeBomb.class);
        // An empty pool yields null after a message, so callers of spawn must handle null.
        if (bomb == null) {
            showBulletPoolEmptyMsg("AirStrikeBomb");
            return null;
        }

        bomb.initialize(data);

        // Registration comes after initialize, so the map never sees a bomb still holding state
        // from its previous use.
        PolygonMap.getInstance().entities.add(bomb);
        PolygonMap.getInstance().gameObjectList.addElement(bomb);

        return bomb;
    }

    public void initialize(BulletData data) {
        super.initialize();
        readBulletData(data);
        animation.spineSkeleton.skeleton.setSlotsToSetupPose();
        // Critical bombs loop the IDLE_CRITICAL state and others loop IDLE.
        int state = isCritical ? Constants.BulletState.IDLE_CRITICAL : Constants.BulletState.IDLE;
        animation.setAnimation(state, true, -1);
        animation.update();
        animation.spineSkeleton.skeleton.getRootBone().setScale(data.scaleX, data.scaleY);

        // HP and motion come from the shared config, not from the BulletData.
        currentHP = bombConfig.baseHP;
        maxHP = currentHP;
        movementSpeed = bombConfig.moveSpeed;
        gravity = bombConfig.gravity;
        maxVelocityY = bombConfig.maxFallSpeed;
        // Writes back into the shared data, so the caller's data.reverseRotation changes after spawning;
        // with rotation 30 it becomes 150.
        data.reverseRotation = 180 - rotation;

        // Setting some basic values alike a player bullet
        setRemove(false);
        damagedObject.clear();
        updateObjectBounds();
        collision.update();
        collision.setLayer("playerBullet");
        // Starts the 0.22 second window in which checkForTerrain returns without testing polygons.
        timer.setDuration(0.22f);
        timer.startSafely();

        postInitialize(data);
    }

    /**
     * Always true, so the bomb updates wherever it is relative to the rect.
     */
    @Override
    public boolean shouldUpdateObject(Rect rect) {

        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {

        return true;
    }

    @Override
    public void checkForRemove() {
        // Normal removal is considered only once position.y exceeds the camera bottom by more than
        // 300.
        if (position.y > CameraController.getBottom() + 300) super.checkForRemove();
    }

    @Override
    public void checkForTerrain() {
        // Terrain is ignored while the spawn timer runs
        if (timer.isRunning()) {
            // When advance reports the duration elapsed, the timer is stopped; either way no
            // terrain is tested this frame.
            if (timer.advance(deltaTime))
                timer.stop();
            return;
        }
        // The probe point adds raw velocity, without the movementSpeed and deltaTime scaling used
        // in updateBullet.
        float nextX = position.x + velocity.x;
        float nextY = position.y + velocity.y;

        int maskType = CollisionPoly.MASK_SOLID;
        // Type 2 bombs also collide with secondary-solid polygons.
        if (type == 2) maskType = CollisionPoly.MASK_SOLID | CollisionPoly.MASK_SECONDARY_SOLID;
        CollisionPoly p = PolygonMap.getInstance().getPolygonAtMasked(nextX, nextY, maskType);
        // Bullet-ignore polygons are discarded unless they are also solid.
        if (p != null && hasIgnoreFlag(p) && !p.isSolid)
            p = null;

        if (p != null && !p.isPassThrough) {
            if (p.isOneWay) {
                // One-way platforms stop the bomb only while it is not rising.
                if (!isRising()) {
                    isOnGround = true;
                    killBullet();
                }

            } else {
                isOnGround = true;
                killBullet();
            }
        }
    }

    public final boolean hasIgnoreFlag(CollisionPoly poly) {
        return (poly.flags & CollisionPoly.FLAG_BULLET_IGNORE) != 0;
    }

    @Override
    public void updateBullet() {
        // Moves by velocity times movementSpeed times deltaTime; for example velocity.y 2, speed
        // 300 and deltaTime 0.02 move it down 12.
        position.y += velocity.y * movementSpeed * deltaTime;
        position.x += velocity.x * movementSpeed * deltaTime;
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polyBatch, Point cameraOffset) {
        SpineSkeleton.drawAtPoint(polyBatch, animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public boolean onCollision(GameObject collider) {
        // Uses the collider UID as the key, so each collider is damaged at most once while it
        // stays in the shared map.
        if (AirStrikePlane.hitObjects.get(collider.getUID()) == null) {
            AirStrikePlane.hitObjects.put(collider.getUID(), collider);
            damageObject(collider);
        }
        return false;
    }

    @Override
    public void onCollisionFirstHit(GameObject gameObject) {

    }

    @Override
    public void onCollisionBullet(GameObject gameObject) {

    }

    @Override
    public void onBulletDie() {
        setRemove(true);
    }

    @Override
    public void onDestroy() {
        bombPool.returnObject(this);

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int state) {

    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // Guard against re-entry while deallocation is already in progress.
        if (deallocating) return;
        deallocating = true;
        if (timer != null) timer.unlock();
        timer = null;
        super._deallocateClass();
        deallocating = false;
    }

}
