/*
 * Drives a pooled ball that bounces along the ground. create takes an instance from the pool, runs
 * initialize, and adds it to the entity and collision lists; if the pool is empty it returns null.
 * initialize reads BulletData with config fallbacks, gives an initial upward velocity of -6, and
 * picks the collision layer for player or enemy use. updateBullet applies gravity, sends the ball
 * back up each time it lands, moves it horizontally at bounceSpeed, and kills it when a wall
 * blocks it.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class BouncyBallBullet extends Bullet {
    public static ConfigrationAttributes config = null;
    public static ObjectPool pool = null;
    /**
     * Horizontal speed used after each landing. Player bullets keep movementSpeed; enemy bullets
     * get 50% to 100% of it.
     */
    public float bounceSpeed;
    /**
     * When true, every bounce uses exactly -maxVelocityY; otherwise the bounce height is random.
     */
    public boolean fullBounce;
    protected BouncyBallBullet(){super(0,0);}
    public static void _deallocateStatic() {
        if (config != null) {
            config.deallocate();
        }
        config = null;
        if (pool != null) {
            Object[] poolItems = pool.poolItems.toArray();
            for (int i = 0; i < pool.poolItems.size(); i++) {
                ArrayList itemList = (ArrayList) poolItems[i];
                for (int j = 0; j < itemList.size(); j++) {
                    if (itemList.get(j) != null) {
                        ((BouncyBallBullet) itemList.get(j))._deallocateClass();
                    }
                }
                itemList.clear();
            }
            pool.deallocate();
        }
        pool = null;
    }

    public static void _initStatic() {
        config = null;
        pool = null;
    }

    /**
     * Returns null after showing the pool-empty message; callers must handle a null result.
     */
    public static BouncyBallBullet create(BulletData blt) {
        BouncyBallBullet bullet = (BouncyBallBullet) pool.getObject(BouncyBallBullet.class);
        if (bullet == null) {
            showBulletPoolEmptyMsg("BouncyBallBullet");
            return null;
        } else {
            // initialize runs before registration, so the bullet enters the lists fully
            // configured.
            bullet.initialize(blt);
            EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
            return bullet;
        }
    }
    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;

        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void onBulletDie() {
        hide = true;
    }

    @Override
    public void onCollisionFirstHit(GameObject collider) {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int state) {
    }

    @Override
    public void onCollisionBullet(GameObject collider) {
    }

    @Override
    public void checkForTerrain() {
    }

    @Override
    public void onDestroy() {
        pool.returnObject(this);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polySpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polySpriteBatch, this.animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void updateBullet() {
        // Gravity
        GameObjectUtils.applyGravity(this);
        // Wall blocking is checked before any movement in this update.
        canMoveForward = !GameObjectUtils.isBlockedByWall(this);
        // Ground is checked only while falling faster than half maxVelocityY. With maxVelocityY
        // 12, that means only when velocity.y is above 6.
        if (velocity.y > maxVelocityY / 2){
            GameObjectUtils.checkGround(this);
        }
        if (canMoveForward) {
            // On Ground Rebounding
            if (isOnGround) {
                // Without fullBounce the launch is the negated randomIntBetween over truncated
                // maxVelocityY and maxVelocityY + 10. For 12, that is -12 to -22.
                if (fullBounce) velocity.y = -maxVelocityY;
                else velocity.y = -PlatformService.randomIntBetween((int) (maxVelocityY), (int) maxVelocityY + 10);
                movementSpeed = bounceSpeed;
                // Horizontal direction is restored from facingDirection on every bounce.
                velocity.x = facingDirection;
                // The ball moves up right away and isOnGround is cleared, so it can't land again
                // in the same frame.
                position.y += velocity.y * deltaTime;
                isOnGround = false;
            }
            // Movement
            position.x += movementSpeed * velocity.x * deltaTime;
            // The skeleton is flipped when moving right.
            animation.spineSkeleton.skeleton.setFlipX(velocity.x > 0);
        } else if(GameObjectUtils.isBlockedByWall(this)){
            killBullet();
        }
    }

    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);

        animation.spineSkeleton.skeleton.setSlotsToSetupPose();
        animation.setAnimation(Constants.BulletState.BOUNCY_BALL, false, -1);
        animation.update();

        //set default hp and moveimg speed if no value is set
        float maxHealth = data.hp != 0 ? (data.hp) : BouncyBallBullet.config.hp;
        currentHP = maxHealth;
        this.maxHP = maxHealth;
        movementSpeed = data.speed != 0 ? (data.speed) : BouncyBallBullet.config.speed;

        // Applies the object's scale to the skeleton's root bone.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        gravity = BouncyBallBullet.config.gravity;
        maxVelocityY = BouncyBallBullet.config.maxVelocityY;
        // Casts the incoming velocity.x to int, truncating toward zero: -1 stays -1, but -0.7
        // would become 0.
        facingDirection = (int) velocity.x;
        // Replaces velocity with an upward toss at 1.5 times the horizontal value. For example, x
        // -1 gives (-1.5, -6).
        velocity = new Point(velocity.x * 1.5f, -6);

        if (data.playerBullet) bounceSpeed = movementSpeed;
        else bounceSpeed = movementSpeed * PlatformService.randomIntBetween(5, 10) * 0.1f;

        // Pooled instances are reset here: removal flag, damaged-object list, bounds and
        // visibility.
        setRemove(false);
        damagedObject.removeAll();
        updateObjectBounds();
        hide = false;

        isDestroyable = BouncyBallBullet.config.isDestroyable;

        // 2: enemy bullet, 1: player bullet
        type = 2;

        if (data.playerBullet){
            type = 1;
            collision.setLayer("playerBullet");
        }
        else{
            // Enemy balls go on one of two layers depending on the config's isDestroyable.
            if (isDestroyable) collision.setLayer("enemyBulletDestroyable");
            else collision.setLayer("enemyBulletNonDestroyable");
        }
        // Runs last, after type and layer are set.
        postInitialize(data);
    }
}
