/*
 * update calls updateEnemy, which picks a target if none is set, moves the enemy along a path, by
 * velocity or by an optional X follow, advances the parachute timer and runs the hurt flash. Every
 * damage route, whether event 10, takeDamage, onEntityContact or performAction, funnels into
 * takeHit, which drops hits on immune or dead enemies. The rest goes to applyHit, which records
 * the attacker, subtracts HP, starts a flash and, at zero HP, scores the kill and calls onDeath.
 * The flash is a cycle of two timers sharing tintColor with updateHurtTint. onDestroy reports the
 * enemy to its wave listener at most once per spawn.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.jsonGeneratedLevels.DestroyObjectListener;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * Base of the enemies. Each frame an enemy moves (updateMovement), updates its state and its hurt
 * tint. Hits arrive as event 10 (from bullets and hazards) or through takeDamage/takeHit, lower
 * its HP, flash it and, at zero HP, kill it: the kill is scored and onDeath plays the death.
 * Touching the player with an acid body hurts the player.
 */
public class Enemy extends GameObject {
    /**
     * This Color is shared by all enemies, so changing it changes every flash.
     */
    public static Color hurtTint = new Color(1f, 0.35f, 0.35f, 1f);
    /**
     * When false, propagateEntityEvent never starts a flash.
     */
    public static boolean blinkEnabled = true;

    public Timer hurtBlinkTimer;
    public Timer tintResetTimer;
    public Timer parachuteTimer;
    public HealthBar healthBar;
    public DestroyObjectListener destroyObjectListener;
    /** The body the enemy aims at; the player in control when it spawns. */
    public Entity playerTarget;
    public Entity lastAttacker;

    public boolean isInitialized;
    public boolean isDead;
    public boolean destroyNotified;
    public boolean isBoss;
    public boolean isMiniBoss;
    public boolean isCountedKill = true;
    public boolean isExcluded;
    public boolean isHitSoundMuted;
    public boolean isSolidBody;
    public boolean isEnvironmentObject;
    public boolean doesShockDamage;
    public boolean ignoreBullets;
    public boolean canBeHurtByEnvironment;
    public boolean canGivePowerUp;
    public boolean powerUpDisabled;
    public boolean enemyNotNormalSpawn;
    public boolean FollowPlayerX;
    /**
     * The fraction of the X gap closed each frame, regardless of deltaTime: at 0.05, an enemy 200
     * units left of its target moves 10 units right in that frame.
     */
    public float FollowPlayerXLerp = 0.05f;

    public Enemy(int id, EntityMapInfo entityMapInfo) {
        super(id, entityMapInfo);
        this.ID = id;
        this.entityMapInfo = entityMapInfo;
        isEnemy = true;
        enemy = this;
        // tintResetTimer is how long the hurt tint shows; hurtBlinkTimer is the cooldown that
        // follows it, during which no new flash can start.
        hurtBlinkTimer = new Timer(0.1f);
        tintResetTimer = new Timer(0.06f);
        parachuteTimer = new Timer(10f);
        // Only created when tintColor is still null after the superclass constructor, so an
        // existing color object is kept.
        if (tintColor == null) {
            tintColor = new Color(Color.WHITE);
        }
    }

    public static void setBlinkEnabled(boolean enabled) {
        blinkEnabled = enabled;
    }

    /**
     * Reads the flags every enemy understands, a map property winning over the config row.
     */
    public void applyConfigAttributes(ConfigrationAttributes config) {
        isMiniBoss = readBoolean(config, "isMiniBoss", isMiniBoss);
        isCountedKill = readBoolean(config, "isCountedKill", isCountedKill);
        canBeHurtByEnvironment = readBoolean(config, "canBeHurtByEnvironment", canBeHurtByEnvironment);
        isExcluded = readBoolean(config, "isExcluded", isExcluded);
        isHitSoundMuted = readBoolean(config, "muteHitSound", isHitSoundMuted);
        FollowPlayerX = readBoolean(config, "followPlayerX", FollowPlayerX);
        // followPlayerXLerp is parsed as a float; a value that is not a number throws
        // NumberFormatException.
        String lerp = readValue(config, "followPlayerXLerp");
        if (lerp != null) {
            FollowPlayerXLerp = Float.parseFloat(lerp);
        }
    }

    private String readValue(ConfigrationAttributes config, String key) {
        Object value = null;
        // The entity's map properties are checked first and config values second; a null
        // properties map or a null config just skips that source.
        if (entityMapInfo != null && entityMapInfo.properties != null) {
            value = entityMapInfo.properties.get(key);
        }
        if (value == null && config != null) {
            value = config.values.get(key);
        }
        // Values are cast to String, so both sources must hold strings under these keys.
        return (String) value;
    }

    private boolean readBoolean(ConfigrationAttributes config, String key, boolean fallback) {
        String value = readValue(config, key);
        // Boolean.parseBoolean is true only for "true" in any letter case; any other value that is
        // present, such as "yes" or "1", reads as false instead of using the fallback.
        return value != null ? Boolean.parseBoolean(value) : fallback;
    }

    //region update

    @Override
    public void update() {
        updateEnemy();
    }

    /**
     * The occasional work: the bounds the grid files the enemy under.
     */
    @Override
    public void delayedUpdate() {
        updateObjectBounds();
    }

    /**
     * The level restarts this enemy: full health, alive, untinted.
     */
    @Override
    public void resetGameObject() {
        currentHP = maxHP;
        isDead = false;
        tintColor.set(1f, 1f, 1f, 1f);
        // Both flash timers are stopped so that no flash left from before the restart puts an old
        // tint back.
        hurtBlinkTimer.stop();
        tintResetTimer.stop();
    }

    public void updateEnemy() {
        // The target is picked once when missing and then kept until onSpawnStart picks it again.
        if (playerTarget == null && ViewGameplay.playerManager != null) {
            playerTarget = ViewGameplay.playerManager.getPlayer();
        }
        updateMovement();
        updateState();
        updateTint();
    }

    /**
     * Moves along the path or by velocity, then poses the body and its collision.
     */
    public void updateMovement() {
        if (pathWay != null) {
            followPath();
        } else {
            // Velocity is in units per second and is scaled by deltaTime.
            position.x += velocity.x * deltaTime;
            position.y += velocity.y * deltaTime;
        }
        if (FollowPlayerX && playerTarget != null) {
            position.x += (playerTarget.position.x - position.x) * FollowPlayerXLerp;
        }
        // The animation and collision update after the position changes, so both use this frame's
        // position.
        if (animation != null) {
            animation.update();
        }
        if (collision != null) {
            collision.update();
        }
    }

    /**
     * Moves along the attached path at movementSpeed.
     */
    public void followPath() {
        // The returned velocity is scaled by movementSpeed and deltaTime: velocity (1, 0) at speed
        // 50 over 0.02 s moves the enemy 1 unit along x.
        velocity = pathWay.calculateVelocity(position, velocity, movementSpeed, pathType);
        position.x += velocity.x * movementSpeed * deltaTime;
        position.y += velocity.y * movementSpeed * deltaTime;
    }

    /**
     * A parachuting enemy drifts down until its parachute timer runs out.
     */
    public void updateState() {
        // isRunning is checked first, so a stopped timer is not advanced; once it runs out it is
        // stopped and stays stopped.
        if (parachuteTimer.isRunning() && parachuteTimer.advance(deltaTime)) {
            parachuteTimer.stop();
        }
    }

    public void updateTint() {
        // The cooldown ends first, then the current tint is applied, and then an ended tint
        // restores the map color or white and starts the cooldown.
        if (hurtBlinkTimer.advance(deltaTime)) {
            hurtBlinkTimer.stop();
        }
        updateHurtTint();
        if (tintResetTimer.advance(deltaTime)) {
            tintResetTimer.stop();
            // The map color is read as RGBA from indexes 0 to 3, so when present it must hold at
            // least four values.
            float[] color = entityMapInfo != null ? entityMapInfo.color : null;
            if (color != null) {
                tintColor.set(color[0], color[1], color[2], color[3]);
            } else {
                tintColor.set(1f, 1f, 1f, 1f);
            }
            hurtBlinkTimer.startSafely();
        }
    }

    /**
     * Puts the current tint on the skeleton; it is the hurt tint while a flash runs.
     */
    public void updateHurtTint() {
        if (animation != null && animation.spineSkeleton != null) {
            animation.spineSkeleton.skeleton.setColor(tintColor);
        }
    }

    public void setPosition(float[] point) {
        // point must hold x and y at indexes 0 and 1.
        position.x = point[0];
        position.y = point[1];
    }

    public void setFacing(int direction) {
        facingDirection = direction;
    }

    /**
     * Hook for enemies that aim bones at the player; a plain enemy has none and keeps its pose.
     */
    public void rotateTargetBones() {
        if (animation != null && playerTarget != null && animation.spineSkeleton != null) {
            // Rotates the root bone to the angle from this enemy to playerTarget; nothing happens
            // without an animation, a skeleton or a target.
            animation.spineSkeleton.skeleton.getRootBone().setRotation(EnemyUtils.angleTowards(this, playerTarget));
        }
    }

    /**
     * Hook called when a boss moves to another phase: the phase is announced by a camera shake.
     */
    public void onPhaseChanged(int phase) {
        shakeCameraBig(this, com.taltavik.newgameproject.Constants.SHAKE_BIG);
    }

    /**
     * Runs a scripted action: 0 starts the spawn again, 1 kills the enemy.
     */
    public void performAction(int actionId) {
        if (actionId == 0) {
            // Any other action id is ignored.
            onSpawnStart();
        } else if (actionId == 1) {
            // The kill is a hit for the full current HP with the enemy as its own source, so an
            // immune or already dead enemy is not killed this way.
            takeHit(this, currentHP);
        }
    }

    /**
     * A wave has just put the enemy on the map: it comes back alive, aiming at the player.
     */
    public void onSpawnStart() {
        isDead = false;
        // destroyNotified is cleared so the wave can be told again when this spawn ends.
        destroyNotified = false;
        if (ViewGameplay.playerManager != null) {
            playerTarget = ViewGameplay.playerManager.getPlayer();
        }
        tintColor.set(1f, 1f, 1f, 1f);
        hurtBlinkTimer.stop();
        tintResetTimer.stop();
    }

    //endregion

    //region damage

    @Override
    public void takeDamage(Entity source, float amount) {
        takeHit(source, amount);
    }

    /**
     * A hit with the given damage; immune or dead enemies ignore it.
     */
    public void takeHit(Entity source, float amount) {
        // currentHP <= 0 also blocks hits on an enemy at zero HP that is not yet flagged dead.
        if (isImmune || isDead || currentHP <= 0) {
            return;
        }
        applyHit(source, amount);
    }

    /**
     * Takes the damage off the HP, flashes, and dies at zero.
     */
    public void applyHit(Entity source, float amount) {
        // Zero or negative damage is dropped before anything changes, so it neither heals nor
        // flashes.
        if (amount <= 0) {
            return;
        }
        registerAttacker(source);
        // Overkill is clamped below, so 30 damage at 20 HP leaves HP at 0, not -10. isDead is set
        // before onDeath, so takeHit ignores any hit that arrives during the death.
        currentHP -= amount;
        propagateEntityEvent(source);
        onHurtByEntity(source);
        if (currentHP <= 0) {
            currentHP = 0;
            isDead = true;
            // The kill is scored before onDeath, with the hit's source passed along.
            ScoreManager.onEnemyKilled(this, source);
            onDeath();
        }
    }

    /**
     * Tells the wave that spawned this enemy that it is gone, once.
     */
    public final void notifyDestroyed() {
        if (!destroyNotified && destroyObjectListener != null) {
            // The flag is set before the listener runs, so a listener that triggers another notify
            // cannot report twice.
            destroyNotified = true;
            destroyObjectListener.onObjectDestroyed(this);
        }
    }

    /**
     * Leaving the map, dead or not, counts the enemy off its wave.
     */
    @Override
    public void onDestroy() {
        notifyDestroyed();
        // The event is sent to this enemy itself so that onExternalEvent relays it to parentWave
        // before the superclass cleanup.
        onExternalEvent(607, this);
        super.onDestroy();
    }

    public void registerAttacker(Entity attacker) {
        if (attacker != null) {
            lastAttacker = attacker;
        }
    }

    /**
     * The hit shows on this enemy as a short flash of the hurt tint.
     */
    public void propagateEntityEvent(Entity source) {
        // A new flash starts only when neither the tint nor its cooldown is running, so rapid hits
        // flash about once every 0.16 s (0.06 s of tint plus 0.1 s of cooldown).
        if (!blinkEnabled || tintResetTimer.isRunning() || hurtBlinkTimer.isRunning()) {
            return;
        }
        tintColor.set(hurtTint);
        tintResetTimer.startSafely();
    }

    /**
     * Reaction to a hit that landed: a boss shakes the camera.
     */
    public void onHurtByEntity(Entity source) {
        if (isBoss) {
            shakeCamera(source);
        }
    }

    /**
     * Death: the enemy leaves the map. Subclasses play their death first.
     */
    public void onDeath() {
        if (canGivePowerUp) {
            // givePowerUp clears canGivePowerUp, so a second onDeath gives no second power-up.
            givePowerUp();
        }
        setRemove(true);
    }

    public void givePowerUp() {
        canGivePowerUp = false;
        // A new Point is built from the current coordinates, so later movement of this enemy does
        // not move the spawn point.
        PowerUps.spawn("", new Point(position.x, position.y));
    }

    /**
     * Another entity bumped into this one with the given damage.
     */
    public void onEntityContact(Entity source, float amount) {
        takeHit(source, amount);
    }

    @Override
    public void onExternalEvent(int eventId, Entity sender) {
        // Event 10 is a hit: bullets and hazards deal their own damage through it.
        if (eventId == 10 && sender != null && sender != this) {
            // A bullet hitting an enemy that ignores bullets gets event 12 back and deals no
            // damage.
            if (sender.isBullet && ignoreBullets) {
                sender.onExternalEvent(12, this);
            } else {
                // The damage comes from the sender's gameObject; a sender without one deals 0,
                // which applyHit drops.
                onEntityContact(sender, sender.gameObject != null ? sender.gameObject.damage : 0);
            }
            return;
        }
        // Events 606 (spawned) and 607 (gone) count the enemy on and off the wave that spawned it.
        if ((eventId == 606 || eventId == 607) && parentWave != null) {
            // The wave receives the event with itself as the sender.
            parentWave.onExternalEvent(eventId, parentWave);
        }
        // Every event except a handled hit also reaches the superclass, including 606 and 607.
        super.onExternalEvent(eventId, sender);
    }

    public void shakeCamera(Entity source) {
        CameraController.shake(200, 10, 20);
    }

    public void shakeCameraBig(Entity source, int shakeAnimation) {
        // In debug mode the shake is labelled with the enemy's name; otherwise no label is passed.
        CameraController.playSpineShake(shakeAnimation, 1, Debug.debugMode ? name + " shake" : null);
    }

    //endregion

    //region collisions

    @Override
    public boolean onCollision(GameObject other) {
        // Bullets are skipped here; they reach the enemy through event 10 instead.
        if (other.isBullet) {
            return false;
        }
        // The overlap is handled before the acid check, and the method always returns false.
        onObjectOverlap(other);
        onObjectCollision(other);
        return false;
    }

    /**
     * Something touches the body: an acid body hurts the player.
     */
    public void onObjectCollision(GameObject other) {
        // An acid body hurts only while both sides are alive, and only objects whose ID is 100.
        if (isAcidBody && currentHP > 0 && other.ID == 100 && other.currentHP > 0) {
            onObjectHit(other);
        }
    }

    /**
     * This enemy hits the other object with its damage.
     */
    public void onObjectHit(GameObject other) {
        // The other object receives event 10 with this enemy as the sender, the same path that
        // hits into this enemy arrive by.
        other.onExternalEvent(10, this);
    }

    public void onObjectOverlap(GameObject other) {
        notifyEnemyEvent(other);
    }

    /**
     * Another enemy touched by this one learns who it was.
     */
    public void notifyEnemyEvent(GameObject other) {
        // Only the other enemy's lastAttacker changes; no damage is dealt.
        if (other.isEnemy && other.enemy != null) {
            other.enemy.registerAttacker(this);
        }
    }

    //endregion

    //region paint

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        // A hidden enemy draws neither its body nor its health bar.
        if (hide) {
            return;
        }
        paintEnemy(polygonSpriteBatch, cameraPoint);
        paintOverlay(polygonSpriteBatch, cameraPoint);
    }

    public void paintEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.drawEnemy(this, polygonSpriteBatch, cameraPoint);
    }

    /**
     * Draws the health bar over the body, when the enemy has one.
     */
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (healthBar != null) {
            healthBar.paint(polygonSpriteBatch);
        }
    }

    /**
     * A "shoot" event keyed in the animation fires the enemy's bullet spawners.
     */
    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        // Any event name containing "shoot" matches, such as "shoot_left", and the full name goes
        // to each spawner.
        if (eventName == null || !eventName.contains("shoot") || childrenList == null) {
            return;
        }
        for (int i = 0; i < childrenList.size(); i++) {
            Entity child = childrenList.get(i);
            // Only children whose ID is 353 are cast to BulletSpawner and fired.
            if (child != null && child.ID == 353) {
                ((BulletSpawner) child).triggerShoot(eventName);
            }
        }
    }

    /**
     * Animation completion hook: a death animation that ends removes the enemy.
     */
    public void onAnimationComplete(int animationId) {
        // Once the enemy is dead, any animation that completes removes it, not only a death
        // animation.
        if (isDead) {
            setRemove(true);
        }
    }

    @Override
    public void animationStateComplete(int animationId) {
        onAnimationComplete(animationId);
    }

    /**
     * A VFX this enemy started is drawn just over it.
     */
    public void vfxCreated(ParticleFX vfx) {
        // The effect sits 0.01 above the enemy: an enemy at draw order 5 gets an effect at 5.01.
        vfx.drawOrder = drawOrder + 0.01f;
    }

    //endregion

    @Override
    public void _deallocateClass() {
        if (healthBar != null) {
            // The health bar is disposed and the references are cleared before the superclass
            // cleanup, so a deallocated enemy keeps no listener, target or attacker alive.
            healthBar.dispose();
        }
        healthBar = null;
        destroyObjectListener = null;
        playerTarget = null;
        lastAttacker = null;
        super._deallocateClass();
    }
}
