/*
 * Death state of the player. onEnter zeroes health, stops firing, input and movement, starts the
 * explosions and camera shake, and starts a 1.5 second timer. nextState polls that timer on every
 * update. When the timer expires, the outcome is handled once, guarded by resolved: either a life
 * is spent and the player revives, or the save-me screen opens. nextState itself never requests a
 * transition, and getReviveState points a revive at the plane fly state.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.sf2.dda.DDA;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * The player is destroyed: the body blows up, and once the explosion has played a life is spent
 * and the player comes back, or, with no lives left, the save-me screen offers a revive.
 */
public class PlayerStateDie extends PlayerState {
    public Entity killer;
    public int dieType;
    public boolean instantKill;
    public Timer deathTimer;
    public boolean resolved;

    public PlayerStateDie(Player player, PlayerStateManager manager) {
        super(player, manager);
        stateId = 8;
        deathTimer = new Timer(1.5f);
    }

    /**
     * Remembers what killed the player; the manager calls this just before entering the state.
     */
    public void startDeath(Entity killer, int dieType, boolean instantKill) {
        this.killer = killer;
        this.dieType = dieType;
        this.instantKill = instantKill;
    }

    @Override
    public void onEnter(PlayerState fromState) {
        // Cleared on each entry so that the timer outcome runs again for a later death.
        resolved = false;
        player.currentHP = 0;
        player.isFiring = false;
        player.clearInput();
        player.velocity.x = 0;
        player.velocity.y = 0;
        if (player.dieExplosions != null) {
            player.dieExplosions.start();
        }
        // The shake label is only passed in debug mode.
        CameraController.playSpineShake(Constants.CAM_SHAKE.hurtShake, 1, Debug.debugMode ? "Player Die" : null);
        SoundManager.stopSound(363);
        DDA.onPlayerDeath();
        deathTimer.startSafely();
    }

    @Override
    public void onExit(PlayerState toState) {
        // Stopping the timer and explosions here matters when the state is left before the timer
        // ran out.
        deathTimer.stop();
        // Drops the killer reference so the entity is not held after the state ends.
        killer = null;
        if (player.dieExplosions != null) {
            player.dieExplosions.stop();
        }
    }

    @Override
    public void onAction(int inputIndex) {
    }

    @Override
    public void onAnimationEvent(int trackIndex, float trackTime, String eventName) {
    }

    @Override
    public PlayerState nextState() {
        // resolved makes the expiry run once, even though nextState keeps being polled afterwards.
        if (!resolved && deathTimer.tick()) {
            deathTimer.stop();
            resolved = true;
            // The body is hidden before either branch runs.
            player.hidden = true;
            // A counted life is spent and the player is back at once; with no counter, or on the
            // last life, the save-me screen decides.
            if (player.lives != 999 && player.lives > 1) {
                // Example: 3 lives become 2 and the player revives; with 1 life the save-me screen
                // opens and lives stay at 1.
                player.lives--;
                player.revive();
                // No transition is requested here, even after the revive.
                return null;
            }
            ViewGameplay.changeScreen(ViewGameplay.screenSaveMe);
        }
        return null;
    }

    @Override
    public PlayerState getReviveState() {
        return manager.getPlaneFlyState();
    }
}
