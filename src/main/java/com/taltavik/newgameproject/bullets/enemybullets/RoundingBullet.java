/*
 * A bullet that circles a centre point while that centre drifts sideways, built from BulletData by
 * createBullet. createBullet takes an instance from the static pool, initializes it and adds it to
 * the map's entity and collision lists. initialize reads the data, places the centre radius units
 * in front of the spawner, and sets HP, speed, destroyability, type and collision layer. Each
 * update puts the bullet on the circle at the current angle, moves the centre by velocity.x and
 * turns angle by 5 per unit of deltaTime. Teardown frees the centre, and onDestroy returns the
 * bullet to the pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class RoundingBullet extends Bullet {
    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    public static void _deallocateStatic() {

        if (RoundingBullet.config != null) {
            RoundingBullet.config.deallocate();
        }
        RoundingBullet.config = null;

        if (RoundingBullet.pool != null) {
            Object[] o = RoundingBullet.pool.objects.values();
            for (int i = 0; i < RoundingBullet.pool.objects.size(); i++) {
                ArrayList<RoundingBullet> list = ((ArrayList) o[i]);
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        list.get(j)._deallocateClass();
                    }
                }

                list.clear();
            }
            RoundingBullet.pool.deallocate();
        }
        RoundingBullet.pool = null;
    }

    public static void _initStatic() {
        RoundingBullet.config = null;
        RoundingBullet.pool = null;
    }

    ///////////////////OBJECT SPECIFIC////////////////////////////

    public static RoundingBullet createBullet(BulletData attributes) {
        // When the pool has no free RoundingBullet, a pool-empty message is shown and null is
        // returned, so callers must check for null.
        RoundingBullet bullet = (RoundingBullet) RoundingBullet.pool.getObject(RoundingBullet.class);
        if (bullet == null) {
            showBulletPoolEmptyMsg("RoundingBullet");
            return null;
        }

        bullet.initialize(attributes);
        // The bullet is added to the entity and collision lists only after initialize, so its
        // layer and bounds are already set when the map first sees it.
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    /**
     * Distance from center to the bullet; initialize also uses it as the forward offset of center
     * from the spawn point.
     */
    public int radius;
    public boolean isDeallocating = false;
    public void _deallocateClass() {
        if (isDeallocating) return;

        isDeallocating = true;

        if (this.center != null) {
            this.center.deallocate();
        }
        this.center = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    public void initialize(BulletData attributes) {
        initialize();
        readBulletData(attributes);
        // owner must be non-null and have a gameObject, because facingDirection is read from it
        // below.
        owner = attributes.spawner;

        // The skeleton is reset to setup pose before ENERGY_BALL_13 starts and is updated once, so
        // a reused pooled bullet shows no leftover pose from its last use.
        animation.spineSkeleton.skeleton.setSlotsToSetupPose();
        animation.setAnimation(AdditiveVFX.ENERGY_BALL_13, false, -1);
        animation.update();

        // Example: with spawnX 200, radius 40 and facingDirection -1, center.x is 200 - 40 = 160,
        // and center.y is spawnY.
        this.center = new Point(attributes.spawnX + radius * owner.gameObject.facingDirection, attributes.spawnY);

        angle = 0;

        // An hp of 0 in the data falls back to the configured default.
        float health = attributes.hp;

        if (health == 0) {
            health = config.hp;
        }

        currentHP = health;
        maxHP = health;

        // The velocity from the data is scaled by the configured speed, e.g. (1, 0) with speed 3
        // becomes (3, 0); updateBullet uses only the x part to drift the centre.
        movementSpeed = config.speed;

        this.velocity.x *= this.movementSpeed;
        this.velocity.y *= this.movementSpeed;

        setRemove(false);

        hide = false;

        damagedObject.clear();

        updateObjectBounds();

        // destroyableMode 0 takes the config value, 1 forces destroyable, and any other value
        // forces non-destroyable.
        int destroyMode = attributes.destroyableMode;
        boolean destroyable;
        if (destroyMode == 0) {
            destroyable = config.isDestroyable;
        } else if (destroyMode == 1) {
            destroyable = true;
        } else {
            destroyable = false;
        }

        isDestroyable = destroyable;
        // type is 2 unless the bullet belongs to the player, which sets it to 1 and picks the
        // playerBullet layer whatever destroyable says.
        type = 2;

        if (attributes.playerBullet) {
            collision.setLayer("playerBullet");
            type = 1;
        } else if (destroyable) {
            collision.setLayer("enemyBulletDestroyable");
        } else {
            collision.setLayer("enemyBulletNonDestroyable");
        }
        // postInitialize runs last, after every field above is set.
        postInitialize(attributes);
    }

    protected RoundingBullet() {
        super(0, 0);
    }

    @Override
    public void onBulletDie() {
        hide = true;
    }

    @Override
    public void onCollisionBullet(GameObject go) {
    }

    @Override
    public void onCollisionFirstHit(GameObject go) {
    }

    @Override
    public void updateBullet() {
        // circle around a center that drifts horizontally with the velocity
        position.x = (float) (center.x + Math.cos(Utility.toRadians(angle)) * radius);
        // angle goes through toRadians, so it counts in degrees; at angle 90 with radius 40, the
        // bullet is at center.x, center.y + 40.
        position.y = (float) (center.y + Math.sin(Utility.toRadians(angle)) * radius);
        center.x += this.velocity.x * this.deltaTime;
        // The centre moves and angle turns only after the position is set, so each frame draws the
        // circle point from the previous frame's centre and angle.
        angle += this.deltaTime * 5;
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    /**
     * Moving centre of the circle; each initialize allocates a new Point, and _deallocateClass
     * frees the current one.
     */
    public Point center;


    public void animationEvent(int trackIndex, float totalDuration, String eventName) {

    }

    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void onDestroy() {
        // Returns the instance to the static pool for reuse.
        pool.returnObject(this);
    }
}
