/*
 * A pooled player rocket. generateBullet takes an instance from the static pool, initializes it
 * from the firer's BulletData with the critical or normal animation, and registers it with the
 * PolygonMap. Each frame updateBullet scales the skeleton and moves the rocket. When it damages an
 * enemy whose hit sound is not muted, it also plays a sound. onDestroy returns it to the pool, and
 * _deallocateStatic tears down the pool and config.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class Rocket extends Bullet {
    /**
     * The pool is shared by all rockets; generateBullet takes from it and onDestroy refills it.
     */
    public static ObjectPool pool;
    public static ConfigrationAttributes config;

    /**
     * The constructor sets up no animation or config, but initialize dereferences both.
     */
    protected Rocket() {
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
        // The config is released first, then every non-null pooled rocket in every map list; each
        // list is cleared before the pool is deallocated.
        if (config != null) config.deallocate();
        config = null;
        if (pool != null) {
            Object[] objectList = pool.objectMap.getValues();
            for (int i = 0; i < pool.objectMap.size(); i++) {
                ArrayList ag = (ArrayList)objectList[i];
                for (int j = 0; j < ag.size(); j++)
                    if (ag.get(j) != null)
                        ((Rocket)ag.get(j))._deallocateClass();
                ag.clear();
            }
            pool.deallocate();
        }
        pool = null;
    }

    public static void _initStatic() {
        config = null;
        pool = null;
    }

    public static Rocket generateBullet(BulletData parentBulletData) {
        // pool must be non-null here. An empty pool shows a message and returns null, which
        // callers must check.
        Rocket bullet = (Rocket) pool.getObject(Rocket.class);
        if (bullet == null) {
            showBulletPoolEmptyMsg("Rocket");
            return null;
        }
        bullet.initialize(parentBulletData);
        // The rocket is registered both as a map entity and in gameObjectList.
        PolygonMap.getInstance().addEntity(bullet);
        PolygonMap.getInstance().gameObjectList.add(bullet);
        return bullet;
    }

    /**
     * careful factor to avoid multiple dereferencing
     */
    public boolean blockDeallocation;
    /**
     * blockDeallocation makes a nested call return early, so the parent teardown runs once.
     */
    @Override
    public void _deallocateClass() {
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
        initialize();
        readBulletData(parentBulletData);
        // Because skeletons are reused, the slots are reset to the setup pose before a new
        // animation is chosen.
        animation.spineSkeleton.skeleton.setSlotsToSetupPose();
        // isCritical is read after readBulletData, and a critical shot plays criticalAnimationId.
        // Unlike the machine-gun bullet, this method sets no impact VFX.
        int animIndex = this.isCritical ? parentBulletData.criticalAnimationId : parentBulletData.animationId;
        animation.setAnimation(animIndex, true, -1);
        animation.update();
        // HP starts equal to damage.
        this.maxHP = this.currentHP = damage;

        // useAlternateSpeed selects config.alternateSpeed over config.speed.
        this.movementSpeed = parentBulletData.useAlternateSpeed ? config.alternateSpeed : config.speed;

        setRemove(false);

        // The list of objects already hit is cleared so a reused rocket can hit them again.
        damagedObject.removeAll();
        updateObjectBounds();

        collision.update();
        collision.setLayer("playerBullet");
        postInitialize(parentBulletData);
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
    public void onDamageObject(float damageDealt, GameObject collideObj) {
        // The base damage handling always runs first. The sound plays only for enemy targets whose
        // hit sound is not muted.
        super.onDamageObject(damageDealt, collideObj);
        if (collideObj.isEnemy && !collideObj.enemy.isHitSoundMuted) {
            SoundManager.playSoundAsync(229, volume, false);
        }
    }

    @Override
    public void onDestroy() {
        // The rocket returns to the pool.
        pool.returnObject(this);
    }

    @Override
    public void updateBullet() {
        // The root bone takes the entity scale before movement is applied.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        BulletUtils.updateMovement(this);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void onPlayedBloodEffect() {
    }

    @Override
    public void animationEvent(int trackIndex, float duration, String eventName) {
    }
    @Override
    public void animationStateComplete(int trackIndex) {
    }
}
