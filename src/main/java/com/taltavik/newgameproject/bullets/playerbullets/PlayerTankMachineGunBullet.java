/*
 * A player tank machine-gun bullet. Unlike the other pooled bullets here, its constructor does its
 * own setup: it lazily loads a shared CSV config, applies the common config values, and builds a
 * skeleton animation. generateBullet takes an instance from the static pool and initializes it
 * from the firer's BulletData, then registers it through EntityCreatorAlphaGuns2. Each initialize
 * builds a new AABB collision from the skeleton. onDestroy returns the instance to the pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerTankMachineGunBullet extends Bullet {

    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    //flag use to restrict recursive call
    boolean blockDeallocation = false;

    public PlayerTankMachineGunBullet() {
        // readConfigFile must run before setCommomConfigValues, because that call is passed the
        // static config.
        super(110, 1);
        readConfigFile();
        setCommomConfigValues(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        // impactVFXBone is looked up only when a Spine skeleton exists; otherwise it keeps
        // whatever value it already had.
        if (animation.spineSkeleton != null)
            impactVFXBone = animation.spineSkeleton.skeleton.findBone("bloodBone");
        // Every instance of this bullet uses gunType 2.
        gunType = 2;
    }

    /**
     * The shared config is released first. Then each non-null pooled bullet in each map list is
     * released, each list is cleared, and the pool is deallocated.
     */
    public static void _deallocateStatic() {
        if (config != null) config.deallocate();
        config = null;
        if (pool != null) {
            Object[] objectList = pool.objectMap.getValues();
            for (int i = 0; i < pool.objectMap.size(); i++) {
                ArrayList ag = (ArrayList)objectList[i];
                for (int j = 0; j < ag.size(); j++)
                    if (ag.get(j) != null)
                        ((PlayerTankMachineGunBullet)ag.get(j))._deallocateClass();
                ag.clear();
            }
            pool.deallocate();
        }
        pool = null;
    }

    /**
     * Only the static references are reset here; the pool is not walked.
     */
    public static void _initStatic() {
        config = null;
        pool = null;
    }
    /**
     * Returns null, after showing the pool-empty message, when the pool is empty. Callers must
     * check for null, and pool must already exist.
     */
    public static PlayerTankMachineGunBullet generateBullet(BulletData parentBulletData) {
        PlayerTankMachineGunBullet bullet = (PlayerTankMachineGunBullet) pool.getObject(PlayerTankMachineGunBullet.class);
        if (bullet == null) {
            showBulletPoolEmptyMsg("PlayerTankMachineGunBullet");
            return null;
        }
        bullet.initialize(parentBulletData);
        // One helper call registers the bullet as an entity and for collision; the third argument
        // is null.
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    private void readConfigFile() {
        // The config is loaded once, when the first instance is constructed, and every later
        // instance shares it.
        if (config == null)
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlayerTankMachineGunBullet.csv");
    }

    /**
     * careful factor to avoid multiple dereferencing
     */
    @Override
    public void _deallocateClass() {
        // Re-entrant calls return at once, so the parent teardown runs only once per call chain.
        if (blockDeallocation) return;
        blockDeallocation = true;
        super._deallocateClass();
        blockDeallocation = false;
    }


    @Override
    public void updateBullet() {
        // The collision box is updated after movement, so it follows the new position. The
        // skeleton is flipped horizontally every frame.
        BulletUtils.updateMovement(this);
        animation.spineSkeleton.skeleton.setFlip(true, false);
        collision.update();
    }

    public void initialize(BulletData parentBulletData) {
        initialize();
        readBulletData(parentBulletData);
        // The spawner from the BulletData becomes this bullet's owner.
        owner = parentBulletData.spawner;
        // The animation is fixed whether or not the shot is critical.
        animation.setAnimation(Constants.BulletState.PLAYER_TANK_MACHINE_GUN_BULLET, true, -1);
        animation.update();
        // Damage is copied straight from the BulletData, and HP starts equal to it.
        this.maxHP = this.currentHP = this.damage = parentBulletData.damage;

        // Speed always comes from config.speed; the BulletData has no say in it.
        this.movementSpeed = config.speed;

        setRemove(false);

        damagedObject.removeAll();
        updateObjectBounds();
        // Each initialize replaces the collision with a new skeleton-based AABB. The layer has to
        // be set after this line because it belongs to the new object.
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        collision.setLayer("playerBullet");
        postInitialize(parentBulletData);
    }

    @Override
    public void onBulletDie() {
    }

    public void onGroundCollision(Collision other) {
    }

    @Override
    public void onCollisionBullet(GameObject obj) {
    }

    public void onObstacleCollision(GameObject obj) {
    }
    @Override
    public void onCollisionFirstHit(GameObject collidedObject) {
    }

    @Override
    public void onDestroy() {
        // The instance goes back to the pool for reuse.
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
