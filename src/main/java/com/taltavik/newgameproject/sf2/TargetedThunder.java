/*
 * Strikes the nearest enemy in range with a lightning bolt, then waits out a cooldown before
 * choosing again. update finds a target and records its UID in the static lockedTargetUIDs list,
 * which every instance shares. It then adds a bolt carrying this object's damage to the map's
 * entities. Once the bolt reports it should be removed, the target is unlocked and the cooldown
 * starts. initLockedTargets must run before any update.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.LightingBoltWithLerp;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.riextensions.utilities.collections.ArrayList;

public class TargetedThunder extends GameObject {
    public enum types {
        nonUniqueTarget,
        uniqueTarget;

        public static types[] all() {
            return new types[]{types.nonUniqueTarget, types.uniqueTarget};
        }
    }

    public float range;
    /**
     * uniqueTarget skips enemies whose UID is locked; nonUniqueTarget ignores the locks but still
     * adds its own target.
     */
    public types targetMode; //Targeting mode
    public LightingBoltWithLerp lightningBolt;
    /**
     * Stays non-null from lock until its bolt ends, so each instance has at most one bolt alive.
     */
    public GameObject target;

    public final String boltAnimationName;
    public final String vfxKey;

    /**
     * UIDs of targets locked during this burst
     */
    public static ArrayList lockedTargetUIDs;

    public Timer cooldownTimer;

    public TargetedThunder(int range, int damage, types targetMode, String boltAnimationName, String vfxKey, float cooldown) {
        super(370);
        this.targetMode = targetMode;
        this.range = range;
        this.damage = damage;
        this.boltAnimationName = boltAnimationName;
        this.vfxKey = vfxKey;
        this.cooldownTimer = new Timer(cooldown);
    }


    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    public static void initLockedTargets() {
        lockedTargetUIDs = new ArrayList();
    }

    @Override
    public void update() {
        //If NOT locked, find new target, send forked lightning
        if (target == null && !cooldownTimer.isRunning()) {
            // Passing null means no blacklist, so several nonUniqueTarget instances can strike the
            // same enemy.
            if (targetMode == types.nonUniqueTarget)
                target = PolygonMap.getInstance().findNearestEnemyToPoint(position, range, null);
            else
                target = PolygonMap.getInstance().findNearestEnemyToPoint(position, range, lockedTargetUIDs); //Blacklisted targets to ignore

            // The UID is locked in both modes, so uniqueTarget instances avoid enemies already
            // struck by either kind.
            if (target != null) {
                //Lock target
                if (!lockedTargetUIDs.contains(target.UID))
                    lockedTargetUIDs.add(target.UID);

                lightningBolt = new LightingBoltWithLerp();
                lightningBolt.setEndPoints(this, target, boltAnimationName, VFXData.getByKey(vfxKey), 0.4f, 0.12f);
                lightningBolt.setDamage(damage);

                PolygonMap.getInstance().entities.add(lightningBolt);
            }
        }

        //When lightning bolt is gone, unlock target
        if (lightningBolt != null && lightningBolt.shouldRemove()) {
            cooldownTimer.startSafely();
            // Unlocks the bolt's destination entity, which is the target it was aimed at.
            lockedTargetUIDs.remove(lightningBolt.destinationEntity.UID);
            lightningBolt = null;
            target = null;
        }

        // Stopping the elapsed cooldown lets the search condition at the top of update pass again.
        if (cooldownTimer.tick()) {
            cooldownTimer.stop();
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraOffset) {
    }

    @Override
    public void animationEvent(int trackIndex, float normalizedTime, String direction) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}
