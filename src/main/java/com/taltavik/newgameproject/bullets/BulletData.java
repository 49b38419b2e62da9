/*
 * A mutable bag of bullet parameters with no logic beyond two setters and a method that drops
 * references. One instance is reused shot after shot, so any field a caller does not set keeps the
 * value from the previous shot. set and setValues overwrite only position, direction, scale and
 * rotation, and set also writes damage, critical and draw order. deallocate clears object
 * references only and leaves numbers, flags and strings as they are.
 */
package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * The parameters a bullet is spawned with. Spawners and guns fill one instance (a bullet spawner
 * from its map attributes, a ride through set()) and hand it to a bullet's create method, which
 * copies what it needs; the instance is then reused for the next shot.
 */
public class BulletData {
    // where and how it moves
    public float spawnX;
    public float spawnY;
    public float directionX;
    public float directionY;
    public float speed;
    public float acceleration;
    /** Sprite rotation in degrees. */
    public float reverseRotation;
    /**
     * Scales default to 1, so data that never went through setValues does not carry a zero scale.
     */
    public float scaleX = 1;
    public float scaleY = 1;
    public float drawOrder;
    public float targetX;
    public float targetY;
    /** Seconds the bullet lives; negative for no limit. */
    public float lifeTime = -1;
    public boolean applyGravity;
    public boolean onGround;
    public boolean bounceInScreen;
    public boolean dynamicScale;
    public float maxScale;
    public int layer;
    public String tag;
    public int spawnIndex;
    public boolean linked;
    public Bone[] bones;
    /** Bone the bullet stays attached to, or null. */
    public Bone parentBone;
    public boolean rotateWithParentBone;
    public boolean flipYBasedOnDirection;

    // chasing
    public boolean chaser;
    /** Seconds a chaser keeps chasing; 0 for no limit. */
    public float chasingTimer;
    public float targetEnemyTime;
    public int initialForceSpeed;
    public int initialForceTime;
    public float straightMoveSpeed;
    public int straightMoveTime;
    public boolean isFast;
    public boolean useAlternateSpeed;
    public boolean active;

    // damage
    public float damage;
    public float initialDamage;
    public float hp;
    public boolean critical;
    public boolean takeCritDmgOnly;
    /** 0 keeps the bullet's own setting, 1 destroyable, 2 not destroyable. */
    public int destroyable;
    public int destroyableMode;
    public int hitCount;
    public int bounces;
    public int pierceCount;
    public boolean killOnPlayerCollision;
    public boolean playerBullet;
    public BulletSpawner spawner;
    public Player player;

    // looks
    public int animationId;
    public int criticalAnimationId;
    public int animationState;
    public boolean additiveAnim;
    public VFXData impactVfx;
    public VFXData waterImpactVfxData;
    public VFXData waterCriticalImpactVfxData;
    public VFXData muzzleVfx;
    /** Additive impact effect ids, used when no impactVfx is set. */
    public int bulletImpactVFX;
    public int criticalImpactVFX;
    public ArrayList<Integer> impactSoundIds;
    public int[] impactCamShakeAnims;
    public int camShakeForce;
    public int camShakeTimeMS;
    public int camShakeSleepTimeMS;
    public boolean skipRemoveCheck;

    // trails
    /** Particle effect names of the trail, by critical and water variants. */
    public String trailVFX;
    public String criticalTrailVFX;
    public String waterTrailVFX;
    public String waterCriticalTrailVFX;
    public Bone[] trailBones;
    public String trailImage;
    public int trailLength;
    public float trailEventValue;

    /**
     * Sets up one shot: position, unit direction, scale, sprite rotation, damage, whether it is
     * critical and its draw order.
     */
    public void set(float x, float y, float dirX, float dirY, float scaleX, float scaleY, float rotation, float damage, boolean critical, float drawOrder) {
        // setValues runs first; damage, critical and drawOrder are then set here, and every other
        // field keeps its previous value.
        setValues(x, y, dirX, dirY, scaleX, scaleY, rotation);
        this.damage = damage;
        this.critical = critical;
        this.drawOrder = drawOrder;
    }

    /**
     * Overwrites only these seven fields, and the rotation argument is stored in reverseRotation.
     */
    public void setValues(float x, float y, float dirX, float dirY, float scaleX, float scaleY, float rotation) {
        this.spawnX = x;
        this.spawnY = y;
        this.directionX = dirX;
        this.directionY = dirY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.reverseRotation = rotation;
    }

    /**
     * Drops the references this data holds, so a released gun or bullet keeps nothing alive.
     */
    public void deallocate() {
        // After this call, spawner, player and the effect data are null, so code that reads them
        // from a released instance gets null; the trail name strings are not cleared.
        bones = null;
        parentBone = null;
        trailBones = null;
        spawner = null;
        player = null;
        impactVfx = null;
        waterImpactVfxData = null;
        waterCriticalImpactVfxData = null;
        muzzleVfx = null;
        impactSoundIds = null;
        impactCamShakeAnims = null;
    }
}
