/*
 * Base for entities that act in the game: on top of Entity it owns a Collision and an optional
 * additive animation, keeps hit points, and runs an extra delayedUpdate after a set number of
 * updates. create, destroy, wakeUp and sleep each call the superclass first and then the object's
 * own hook or listener calls, so subclasses override onCreate, onAwake and onSleep. Registered
 * EntityLifecycleListeners hear of creation and destruction, cinematics attach through
 * onCinematicStartEvent, and the effect callbacks are empty hooks for subclasses.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.collections.ArrayList;

/**
 * An entity that takes part in the game: it collides (through its Collision), has health and
 * takes damage, falls under gravity when it uses it, and tells registered listeners when it is
 * created or destroyed.
 */
public abstract class GameObject extends Entity {
    public Collision collision;
    /**
     * Second animation played over the main one (additive effects of bullets).
     */
    public Animation additiveAnimation;

    public float damage;
    public float gravity;
    public float maxVelocityY;
    public float jumpSpeedX;
    public float jumpSpeedY;
    /**
     * 1 facing right, -1 facing left.
     */
    public int facingDirection = 1;
    public int movingDirection;

    public boolean isOnGround;
    public boolean setOnGround;
    public boolean canMoveForward = true;
    public boolean isImmune;
    public boolean isAcidBody;
    public boolean isCinematicPlaying;
    public boolean collidedWithAirstrike;
    public boolean platform_canBeSkipped;

    /**
     * delayedUpdate runs every this many updates; 0 never.
     */
    public int delayedUpdateInterval;
    /**
     * Counts updateEntity calls since the last delayedUpdate; it is reset when delayedUpdate fires
     * or when the interval changes.
     */
    public int updatesSinceDelayedUpdate;
    /**
     * Created on the first registration; null means no one listens, and the notify loops check for
     * that.
     */
    public ArrayList<EntityLifecycleListener> lifecycleListeners;

    public GameObject(int id) {
        super();
        ID = id;
        gameObject = this;
    }

    public GameObject(int id, EntityMapInfo info) {
        super(info);
        ID = id;
        gameObject = this;
    }

    /**
     * Called by the collision system for each object this one touches; true when the contact was
     * handled.
     */
    public abstract boolean onCollision(GameObject other);

    /**
     * Puts the object back to its spawn state.
     */
    public abstract void resetGameObject();

    @Override
    public void resetEntity() {
        resetGameObject();
    }

    public void reset() {
        resetEntity();
    }

    /**
     * Releases what the object owns; by default everything it references.
     */
    public void deallocate() {
        _deallocateClass();
    }

    @Override
    public void _deallocateClass() {
        if (collision != null) {
            collision.deallocate();
        }
        collision = null;
        // Skipped when it is the same object as the main animation, so that object is not
        // deallocated here a second time as the additive one.
        if (additiveAnimation != null && additiveAnimation != animation) {
            additiveAnimation.deallocate();
        }
        additiveAnimation = null;
        if (lifecycleListeners != null) {
            lifecycleListeners.clear();
        }
        lifecycleListeners = null;
        // The object's own references are released before the superclass step.
        super._deallocateClass();
    }

    @Override
    public void create() {
        super.create();
        // onCreate runs before the listeners, so they see the object after its own setup.
        onCreate();
        if (lifecycleListeners != null) {
            for (int i = 0; i < lifecycleListeners.size(); i++) {
                lifecycleListeners.get(i).onEntityCreated(this);
            }
        }
    }

    public void onCreate() {
        setVolume();
    }

    /**
     * Runs update and, at the rate set by callDelayedUpdateEvery, delayedUpdate; the volume
     * follows the sound rect.
     */
    @Override
    public void updateEntity() {
        super.updateEntity();
        // Counts only while an interval is set: with interval 3 the counter goes 1, 2, 3, and
        // delayedUpdate runs on every third update.
        if (delayedUpdateInterval > 0 && ++updatesSinceDelayedUpdate >= delayedUpdateInterval) {
            updatesSinceDelayedUpdate = 0;
            delayedUpdate();
        }
        setVolume();
    }

    public void callDelayedUpdateEvery(int updates) {
        delayedUpdateInterval = updates;
        // Resetting the counter makes the first delayedUpdate come a full interval after the
        // change; a value of 0 or less turns it off.
        updatesSinceDelayedUpdate = 0;
    }

    @Override
    public void wakeUp() {
        super.wakeUp();
        onAwake();
    }

    @Override
    public void sleep() {
        super.sleep();
        onSleep();
    }

    public void onAwake() {
        setVolume();
    }

    public void onSleep() {
        // Silenced while asleep; onAwake computes the volume again.
        volume = 0;
    }

    @Override
    public void destroy() {
        // Listeners are told after the superclass destroy, and the cinematic link is dropped last.
        super.destroy();
        if (lifecycleListeners != null) {
            for (int i = 0; i < lifecycleListeners.size(); i++) {
                lifecycleListeners.get(i).onEntityDestroyed(this);
            }
        }
        removeFromCinematicTimeLines();
    }

    public void registerForlifecycleListener(EntityLifecycleListener listener) {
        if (lifecycleListeners == null) {
            lifecycleListeners = new ArrayList<>();
        }
        // Duplicates are ignored, so each listener hears every event once.
        if (!lifecycleListeners.contains(listener)) {
            lifecycleListeners.add(listener);
        }
    }

    /**
     * Whether a child goes with its parent when the parent is removed.
     */
    public boolean removeWithParent() {
        return true;
    }

    // ---------------------------------------------------------------- health

    /**
     * Loses the damage from its health unless immune; health stops at 0.
     */
    public void takeDamage(Entity source, float damage) {
        // Objects at 0 HP or less take no more damage.
        if (isImmune || currentHP <= 0) {
            return;
        }
        currentHP -= damage;
        // Clamped at 0: HP 10 taking 15 damage ends at 0, not -5.
        if (currentHP < 0) {
            currentHP = 0;
        }
    }

    public boolean allowTakeDamageFromKnife() {
        return !isImmune;
    }

    // ---------------------------------------------------------------- movement

    /**
     * Objects that follow the camera refresh their bounds after it moved.
     */
    public void updateFollowingCamera() {
        updateObjectBounds();
    }

    // ---------------------------------------------------------------- painting

    @Override
    public void entityPaintDebug(PolygonSpriteBatch batch, Point cameraPoint) {
        super.entityPaintDebug(batch, cameraPoint);
        if (Debug.drawCollisions) {
            paintDebug(batch, cameraPoint);
        }
    }

    public void paintDebug(PolygonSpriteBatch batch, Point cameraPoint) {
        if (collision != null) {
            collision.paint(batch, cameraPoint);
        }
    }

    /**
     * Draws a line of text above the object, offsetY further up.
     */
    public void drawString(PolygonSpriteBatch batch, String text, int offsetY, Point cameraPoint) {
        // Coordinates grow downwards, so subtracting 30 plus offsetY from top puts the text above
        // the object, in screen space after the camera offset.
        Bitmap.drawText(batch, text, position.x - cameraPoint.x, top - cameraPoint.y - 30 - offsetY);
    }

    // ---------------------------------------------------------------- notifications

    /**
     * Cinematics that take hold of the object announce themselves here.
     */
    public void onCinematicStartEvent(Cinematic cinematic) {
        isCinematicPlaying = true;
        // The cinematic is kept as the object's time line manager until
        // removeFromCinematicTimeLines runs, which destroy always calls.
        currentEntityTimeLineManager = cinematic;
    }

    public void removeFromCinematicTimeLines() {
        isCinematicPlaying = false;
        currentEntityTimeLineManager = null;
    }

    /**
     * Called once the parent bone this object is attached to has been resolved.
     */
    public void onParentBoneInitialized() {
        if (parentBone != null) {
            // Snaps the object onto the bone's world position; with no bone, the position is left
            // as it was.
            position.set(parentBone.getWorldX(), parentBone.getWorldY());
        }
    }

    /**
     * Empty defaults: the VFX, fire VFX, additive VFX and particle callbacks do nothing unless a
     * subclass overrides them.
     */
    public void onVFXComplete(VFX vfx, int trackIndex) {
        // Objects that wait for their effects override this.
    }

    public void onVFXEvent(VFX vfx, int trackIndex, float time, String eventName) {
        // Objects that react to effect events override this.
    }

    public void onFireVFXComplete(FireVFX vfx, int trackIndex) {
        // Objects that wait for their fire effects override this.
    }

    public void onFireVFXEvent(FireVFX vfx, int trackIndex, float time, String eventName) {
        // Objects that react to fire effect events override this.
    }

    public void onAdditiveVFXComplete(AdditiveVFX vfx, int trackIndex) {
        // Objects that wait for their additive effects override this.
    }

    public void onAdditiveVFXEvent(AdditiveVFX vfx, int trackIndex, float time, String eventName) {
        // Objects that react to additive effect events override this.
    }

    public void particleEffectComplete(ParticleEffect effect) {
        // Objects that wait for their particle effects override this.
    }
}
