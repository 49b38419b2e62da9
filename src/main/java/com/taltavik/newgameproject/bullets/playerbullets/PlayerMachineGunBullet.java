/*
 * A player machine-gun bullet kept in a shared static object pool. generateBullet takes an
 * instance from the pool, initialize sets it up from the firer's BulletData, and the bullet is
 * then registered with the PolygonMap. Each frame updateBullet scales the skeleton and moves the
 * bullet, and paintBullet draws it. onDestroy hands the instance back to the same pool so it can
 * be reused. The static pool and config are torn down by _deallocateStatic.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerMachineGunBullet extends Bullet {
    /**
     * One pool is shared by every instance; generateBullet takes from it and onDestroy returns to
     * it.
     */
    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    /**
     * Guard flag for _deallocateClass; it is true only while that call is running.
     */
    public boolean blockDeallocation;

    /**
     * The constructor sets up no config or animation, yet initialize uses both, so they must
     * already be set before initialize runs.
     */
    protected PlayerMachineGunBullet() {
        super(0,0);
    }
    /**
     * DEALLOCATORS
     * <p>
     * These all methods use to deallocate this class and its related class members.
     * _deallocateClass is for common parent field.
     * _deallocateStatic is for static fields of this class.
     */

    public static void _deallocateStatic() {
        // The shared config is released before the pooled bullets are.
        if (config != null) config.deallocate();
        config = null;
        if (pool != null) {
            // Each value in the pool's object map is a list of pooled instances, and every
            // non-null entry in every list is released.
            Object[] objectList = pool.objectMap.getValues();
            for (int i = 0; i < pool.objectMap.size(); i++) {
                ArrayList ag = (ArrayList)objectList[i];
                for (int j = 0; j < ag.size(); j++)
                    if (ag.get(j) != null)
                        ((PlayerMachineGunBullet)ag.get(j))._deallocateClass();
                // The list is emptied once its bullets are released and before the pool itself is
                // deallocated.
                ag.clear();
            }
            pool.deallocate();
        }
        pool = null;

    }

    public static void _initStatic() {
        pool = null;
        config = null;
        // pool is set to null both before and after this call, so it always ends null whatever
        // deallocatePool does.
        deallocatePool(null, PlayerMachineGunBullet.class);
        pool = null;
    }

    /**
     * Returns null, after showing the pool-empty message, when the pool has no free bullet, so
     * callers must check for null. pool must not be null here.
     */
    public static PlayerMachineGunBullet generateBullet(BulletData parentBulletData) {
        PlayerMachineGunBullet bullet = (PlayerMachineGunBullet) pool.getObject(PlayerMachineGunBullet.class);
        if (bullet == null) {
            showBulletPoolEmptyMsg("PlayerMachineGunBullet");
            return null;
        }
        bullet.initialize(parentBulletData);
        // The bullet is added both as a map entity and to gameObjectList.
        PolygonMap.getInstance().addEntity(bullet);
        PolygonMap.getInstance().gameObjectList.add(bullet);
        return bullet;
    }

    /**
     * careful factor to avoid multiple dereferencing
     */
    @Override
    public void _deallocateClass() {
        // A nested call made while the parent teardown is running returns at once, so the parent
        // teardown runs only once.
        if (blockDeallocation) return;
        blockDeallocation = true;
        super._deallocateClass();
        blockDeallocation = false;
    }

    /**
     *
     * @param parentBulletData - bullet data of entity who want to fire a bullet
     */
    public void initialize(BulletData parentBulletData) {
        // isCritical and damage are read only after readBulletData has run.
        initialize();
        readBulletData(parentBulletData);
        // Pooled skeletons are reused, so the slots go back to the setup pose to drop attachments
        // left from the last shot.
        animation.spineSkeleton.skeleton.setSlotsToSetupPose();
        // A critical shot uses criticalAnimationId and criticalImpactVFX, and a normal shot uses
        // animationId and bulletImpactVFX.
        int animIndex = isCritical ? parentBulletData.criticalAnimationId : parentBulletData.animationId;
        int impactVfxIndex = isCritical ? parentBulletData.criticalImpactVFX : parentBulletData.bulletImpactVFX;
        animation.setAnimation(animIndex, true, -1);
        this.bulletImpactVFX = impactVfxIndex;

        animation.update();
        // Bullet HP starts equal to its damage.
        this.maxHP = this.currentHP = damage;

        // useAlternateSpeed selects config.alternateSpeed; otherwise config.speed is used.
        this.movementSpeed = parentBulletData.useAlternateSpeed ? config.alternateSpeed : config.speed;

        setRemove(false);

        // The damaged-object list is cleared so a reused bullet can hit targets that its last use
        // already hit.
        damagedObject.removeAll();
        updateObjectBounds();

        collision.update();
        collision.setLayer("playerBullet");
        // postInitialize runs last, after collision and layer are in place.
        postInitialize(parentBulletData);
    }

    @Override
    public void updateBullet() {
        // Each frame the skeleton's root bone takes the entity's scale before the bullet moves.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        BulletUtils.updateMovement(this);
    }
    @Override
    public void onBulletDie() {
    }
    @Override
    public void onCollisionBullet(GameObject obj) {
    }
    @Override
    public void onCollisionFirstHit(GameObject collidedObject) {
    }
    @Override
    public void onDestroy() {
        // The instance goes back to the pool for a later generateBullet to reuse.
        pool.returnObject(this);
    }
    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void animationEvent(int trackIndex, float duration, String eventName) {
    }
    @Override
    public void animationStateComplete(int trackIndex) {
    }
}
