/*
 * Runs a looping shield cycle for the player: an off phase timed by shieldOffTimer, then
 * shield_on, then an on phase timed by shieldOnTimer while the player is immune, then shield_off
 * and back to the start. Each timer starts only when its transition animation completes. The
 * player's isImmune value is saved when the shield turns on and restored when it turns off. Both
 * timers are static and start with a duration of 5, so setOnDuration and setOffDuration change
 * them for every shield.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class ImmunityShield extends RotatingAbility {
    public static Timer shieldOnTimer = new Timer(5f);
    public static Timer shieldOffTimer = new Timer(5f);
    public static final int shieldOnAnim = PlatformService.hashStringKey("shield_on"),
            shieldOffAnim = PlatformService.hashStringKey("shield_off"),
            shieldOnIdleAnim = PlatformService.hashStringKey("shield_onIdle"),
            shieldOffIdleAnim = PlatformService.hashStringKey("shield_offIdle");
    public boolean shieldActive = false;
    /**
     * Each constructor call overwrites this field, so it refers to the newest shield until
     * clearInstance.
     */
    public static ImmunityShield instance;
    public ImmunityShield() {
        super(365);
        instance = this;
    }

    public boolean wasImmune;
    public static ImmunityShield getInstance()
    {
        return instance;
    }

    public static boolean exists() {
        return instance != null;
    }

    public static void clearInstance() {
        instance= null;
    }
    @Override
    public void setupAbility() {
        animation.setAnimation(shieldOffIdleAnim, false, -1);
        collision.setLayer("playerLayer");
        setScale(2f);
        // Halves the player's ability rotation and writes it back, so each shield that is set up
        // halves it again.
        rotation = ViewGameplay.playerManager.getPlayer().getAbilityRotation()/2;
        ViewGameplay.playerManager.getPlayer().setAbilityRotation(rotation);
        shieldOffTimer.startSafely();

    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    public void setOffDuration(float time) {
        shieldOffTimer.setDuration(time);
    }

    public void setOnDuration(float time) {
        shieldOnTimer.setDuration(time);
    }

    @Override
    public void animationStateComplete(int animId) {
        if (animId == shieldOnAnim){
            shieldOnTimer.startSafely();
            animation.setAnimation(shieldOnIdleAnim, false, -1);
        } else if(animId == shieldOffAnim){
            shieldOffTimer.startSafely();
            animation.setAnimation(shieldOffIdleAnim, false, -1);
        }
    }

    @Override
    public void update() {
        super.update();

        if (shieldOnTimer.tick()) {
            shieldActive = false;
            // Restores the value saved on activation instead of clearing immunity, so immunity
            // from elsewhere is kept.
            ViewGameplay.playerManager.getPlayer().isImmune = wasImmune;
            shieldOnTimer.stop();
            animation.setAnimation(shieldOffAnim, false, 1);
        }

        if (shieldOffTimer.tick()) {
            shieldActive = true;
            wasImmune = ViewGameplay.playerManager.getPlayer().isImmune;
            ViewGameplay.playerManager.getPlayer().isImmune = true;
            shieldOffTimer.stop();
            animation.setAnimation(shieldOnAnim, false, 1);
        }
    }
}
