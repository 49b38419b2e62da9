/*
 * Places a ground mark that calls a missile down onto itself after a lock delay. update runs two
 * phases on two timers: while unlocked it eases a tracking mark towards the player and waits on
 * lockTimer, and once locked it switches to the lock animation and waits on fireTimer. The lock
 * animation's fire event or its completion can call the missile in sooner, and the fired flag lets
 * only the first of these three routes spawn it.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A sniper's target mark on the ground. A tracking mark follows the player until it locks; a
 * single mark stays where it was put. Once locked, a missile falls from the top of the screen onto
 * the mark and blows up there, removing the mark.
 */
public class SniperMarker extends Entity {
    public static final int TRACK_ANIM = PlatformService.hashStringKey("marker");
    public static final int LOCK_ANIM = PlatformService.hashStringKey("locked");
    /** Defaults for every mark, read once; a map property overrides its row. */
    public static ConfigrationAttributes config;

    public boolean isSingle;
    /** The enemy that placed the mark; the explosion is credited to it. */
    public GameObject owner;
    public Timer lockTimer;
    public Timer fireTimer;
    public boolean locked;
    public boolean fired;
    public float trackLerp;
    public float missileSpeed;
    public float missileDamage;
    public BulletData missileData;

    public SniperMarker(int type, EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        this.type = type;
        // This must be set before readFloat runs, since readFloat looks at its properties first.
        this.entityMapInfo = entityMapInfo;
        // The first mark built loads the file, and every later mark shares it until _initStatic
        // clears it, which makes the next mark reread the file.
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/enemies/SniperMarker.csv");
        }
        name = entityMapInfo.name;
        position.set(entityMapInfo.position[0], entityMapInfo.position[1]);
        drawOrder = entityMapInfo.position[2];
        // Each setting takes the map property first, then the config row, then the default written
        // here; a lockTime found in neither gives 1.2.
        lockTimer = new Timer(readFloat("lockTime", 1.2f));
        fireTimer = new Timer(readFloat("fireDelay", 0.5f));
        trackLerp = readFloat("trackLerp", 0.08f);
        missileSpeed = readFloat("missileSpeed", 14f);
        missileDamage = readFloat("missileDamage", 2f);
        missileData = new BulletData();
        BitmapCacher.loadMarkerMissile();
        animation = new SkeletonAnimation(this, BitmapCacher.markerMissileSkeleton);
        animation.setAnimation(TRACK_ANIM, false, -1);
        // The lock countdown starts at construction, so a mark begins tracking the moment it
        // exists.
        lockTimer.startSafely();
    }

    public static void _initStatic() {
        config = null;
    }

    /**
     * Values are expected as strings: a property stored as another type fails the cast, and text
     * that is not a number makes parseFloat throw.
     */
    private float readFloat(String key, float fallback) {
        Object value = entityMapInfo.properties != null ? entityMapInfo.properties.get(key) : null;
        if (value == null) {
            value = config.values.get(key);
        }
        return value != null ? Float.parseFloat((String) value) : fallback;
    }

    @Override
    public void update() {
        if (!locked) {
            // A tracking mark slides after the player; a single mark keeps its spot.
            if (!isSingle && ViewGameplay.playerManager != null && ViewGameplay.playerManager.getPlayer() != null) {
                Point target = ViewGameplay.playerManager.getPlayer().position;
                // Moves a fixed fraction of the remaining gap each frame. With trackLerp 0.08 and
                // the player 100 units away the mark moves 8, then 7.36, and so on, approaching
                // ever more slowly.
                position.x += (target.x - position.x) * trackLerp;
                position.y += (target.y - position.y) * trackLerp;
            }
            if (lockTimer.tick()) {
                // Stopping the timer keeps it from ticking again, and locked sends every later
                // frame to the fire branch.
                lockTimer.stop();
                locked = true;
                animation.setAnimation(LOCK_ANIM, false, -1);
                fireTimer.startSafely();
            }
        } else if (!fired && fireTimer.tick()) {
            fireTimer.stop();
            fireMissile();
        }
        animation.update();
    }

    /**
     * Drops the missile from just above the screen straight onto the mark.
     */
    public final void fireMissile() {
        fired = true;
        // Starts the missile at the mark's x and 100 units off the camera's top edge.
        missileData.set(position.x, CameraController.getTop() - 100, 0, 1, 1, 1, 0, missileDamage, false, drawOrder);
        // The count is raised before the spawn, so a missile that fails to spawn is still counted.
        SniperMarkerCreator.markersFired++;
        if (SniperMarkerMissile.spawnMissile(missileData, this, missileSpeed, 1) == null) {
            // Without a missile the mark has nothing left to wait for.
            setRemove(true);
        }
    }

    /**
     * The occasional work: the bounds the grid files the mark under.
     */
    @Override
    public void delayedUpdate() {
        updateObjectBounds();
    }

    /**
     * A restarted mark tracks again from the start.
     */
    @Override
    public void resetEntity() {
        locked = false;
        fired = false;
        fireTimer.stop();
        // Position is not reset, so a tracking mark resumes from where it stood.
        lockTimer.startSafely();
        animation.setAnimation(TRACK_ANIM, false, -1);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        // The lock animation's "fire" event calls the missile in at once.
        if (locked && !fired && "fire".equals(eventName)) {
            fireTimer.stop();
            fireMissile();
        }
    }

    @Override
    public void animationStateComplete(int animationId) {
        // The lock animation is played once; the mark then holds its last pose.
        if (animationId == LOCK_ANIM && !fired) {
            // This route runs when the lock animation ends before fireTimer runs out, so the
            // missile never waits past the animation.
            fireTimer.stop();
            fireMissile();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        // Unlike EnemyUtils.drawEnemy this applies no tint, and it expects animation to be set.
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void _deallocateClass() {
        // Drops the owner reference and returns the missile data before the base class tears down
        // the rest.
        owner = null;
        if (missileData != null) {
            missileData.deallocate();
        }
        missileData = null;
        super._deallocateClass();
    }
}
