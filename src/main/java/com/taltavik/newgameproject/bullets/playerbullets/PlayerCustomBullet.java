/*
 * Pooled player bullet whose speed, direction, HP, gravity, animation and impact effect all come
 * from BulletData. create pulls an instance from the pool, initialize picks the additive or normal
 * animation and copies the data onto it, and EntityCreatorAlphaGuns2 then registers it with the
 * map. Each frame it applies gravity when enabled and then moves; on death it drops its collision,
 * hides, and may spawn a small blast. Only normalAnimation is disposed by this class's teardown.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerCustomBullet extends Bullet{

    //region Static Variables
    public static ObjectPool pool;
    //endregion

    //region Instance Variables
    public boolean hasGravity;
    public boolean isDeallocating;
    /**
     * Animation used when bulletData.additiveAnim is false; initialize switches animation between
     * this and additiveAnimation on every reuse.
     */
    public Animation normalAnimation;
    //endregion

    //region Constructors
    protected PlayerCustomBullet() {
        super(0, 0);
    }
    //endregion

    //region Object Pool Methods
    public static PlayerCustomBullet create(BulletData bulletData) {
        // A null result means the pool is exhausted; the caller receives null.
        PlayerCustomBullet bullet = (PlayerCustomBullet) pool.get(PlayerCustomBullet.class);
        if (bullet == null) {
            showBulletPoolEmptyMsg("PlayerCustomBullet");
            return null;
        }
        bullet.initialize(bulletData);
        // Registration happens after initialize so the map only sees a configured bullet; the
        // third argument is passed as null.
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    //endregion

    //region Static & Instance Methods
    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;
        // normalAnimation is disposed and cleared before the base teardown.
        if (normalAnimation != null) normalAnimation.dispose();
        normalAnimation = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    public void initialize(BulletData bulletData) {
        initialize();
        // The chosen animation is assigned before anything else touches it, because every later
        // step works on animation.
        if (bulletData.additiveAnim) {
            animation = additiveAnimation;
            isAdditiveAnim = true;
        } else {
            animation = normalAnimation;
            isAdditiveAnim = false;
        }
        // Reset slots so a reused skeleton does not keep attachments or colours from its previous
        // shot.
        animation.spineSkeleton.skeleton.setSlotsToSetupPose();
        readBulletData(bulletData);
        // velocity starts as the direction from the data, while the speed is kept separately in
        // movementSpeed.
        velocity.set(bulletData.directionX, bulletData.directionY);
        movementSpeed = bulletData.speed;
        // HP comes from bulletData.hp, not from damage.
        maxHP = currentHP = bulletData.hp;
        hasGravity = bulletData.applyGravity;
        bulletImpactVFX = bulletData.bulletImpactVFX;
        animation.setAnimation(bulletData.animationId, false, -1);
        // Scale is pushed onto the root bone before apply so the first pose already has the
        // bullet's scale.
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.apply();
        // maxVelocityY is fixed at 10 for every custom bullet, whatever the data says.
        maxVelocityY = 10;
        damagedObject.clear();
        updateObjectBounds();
        collision = new CollisionAABB(this, 0, 0);
        collision.setLayer("playerBullet");
        hide = false;
        setRemove(false);
        postInitialize(bulletData);
    }

    @Override
    public void updateBullet() {
        // Gravity, when enabled, is applied before the movement step so it affects this frame's
        // motion.
        if (hasGravity) applyGravity();
        BulletUtils.updateMovement(this);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polyBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }


    @Override
    public void onBulletDie() {
        // The collision shape is dropped and the bullet hidden as soon as it dies.
        collision = null;
        hide = true;
        // default blast only when no impact effect is configured and the bullet is still inside the active area
        if (impactVFXData == null && !isImpactPlayed && bulletImpactVFX == 0 && Utility.entityOverlapsRect(this, PolygonMap.objectRemoveRect)) {
            // The blast is placed at the impact bone's world position, with this bullet passed as
            // the source.
            VFX.createVFX(VFX.SMALL_BLAST, impactVFXBone.getWorldX(), impactVFXBone.getWorldY(), 1, this);
        }
    }

    @Override
    public void onCollisionBullet(GameObject gameObject) {

    }

    @Override
    public void onCollisionFirstHit(GameObject obj) {

    }

    //endregion

    //region Pool Initialization & Deallocation
    public static void _initStatic() {
        // Drops the pool reference without disposing it.
        pool = null;
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            // Each pool entry is a list of instances; every non-null one is deallocated, the list
            // emptied, and then the pool disposed.
            Object[] arr = pool.entries.toArray();
            for (int i = 0; i < pool.entries.size(); i++) {
                ArrayList entityList = (ArrayList) arr[i];
                for (int j = 0; j < entityList.size(); j++) if (entityList.get(j) != null) ((PlayerCustomBullet)entityList.get(j))._deallocateClass();
                entityList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }
    //endregion
}
