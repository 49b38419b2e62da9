/*
 * A player ability that cycles between on and off phases. During an on-phase it deals 999 damage
 * to colliders with ID 610. Completing the on or off animation starts the matching static timer,
 * and that timer's tick in update calls deactivate or activate. The timers and the instance field
 * are static, so every object of this class shares one cycle and one reference.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class RotatingShield extends RotatingAbility {

    /**
     * Assigned after the base constructor, so while setupAbility runs it still refers to any
     * previous shield.
     */
    public static RotatingShield instance = null;
    public static Timer onTimer = new Timer(5f);
    public static Timer offTimer = new Timer(5f);

    public static final int onAnimation = PlatformService.hashStringKey("rotatingShield_on");
    public static final int offAnimation = PlatformService.hashStringKey("rotatingShield_off");
    public static final int onIdleAnimation = PlatformService.hashStringKey("rotatingShield_onIdle");
    public static final int offIdleAnimation = PlatformService.hashStringKey("rotatingShield_offIdle");

    /**
     * This is set while the shield is on, so hits register only during an on-phase.
     */
    public boolean active;

    public RotatingShield (){
        super(363);
        instance = this;
    }

    private void activate(){
        active = true;
        offTimer.stop();
        animation.setAnimation(onAnimation, false, 1);
    }

    private void deactivate(){
        active = false;
        onTimer.stop();
        animation.setAnimation(offAnimation, false, 1);
    }

    public static RotatingShield getInstance() {
        return instance;
    }

    public static boolean hasInstance(){
        return instance != null;
    }

    public static void clearInstance(){
        instance = null;
    }

    @Override
    public void setupAbility() {
        onTimer.startSafely();
        // This runs inside the base constructor; because active has no initializer, the value set
        // here is not overwritten afterwards.
        active = true;

        animation.setAnimation(onAnimation, false, 1);
        collision.setLayer("playerLayer");
        setScale(2f);

        // Halving and writing back means stacked abilities each get half: 80, then 40, then 20.
        rotation = ViewGameplay.playerManager.getPlayer().getAbilityRotation()/2f;
        ViewGameplay.playerManager.getPlayer().setAbilityRotation(rotation);

    }

    public void setOffDuration(float time){
        offTimer.setDuration(time);
    }

    public void setOnDuration(float time){
        onTimer.setDuration(time);
    }

    @Override
    public void animationStateComplete(int id) {
        if (id == onAnimation) {
            onTimer.startSafely();

            animation.setAnimation(onIdleAnimation, false, -1);
        } else if (id == offAnimation) {
            offTimer.startSafely();

            animation.setAnimation(offIdleAnimation, false, -1);
        }
    }

    @Override
    public boolean onCollision(GameObject collider) {
        // Only colliders with ID 610 are hit, and only while active; the result is always false.
        if(collider.ID == 610 && active)
            collider.takeDamage(this, 999f);
        return false;
    }

    @Override
    public void update() {
        super.update();

        if (onTimer.tick()) {
            deactivate();
        }

        if (offTimer.tick()) {
            activate();
        }

        // Because this runs after the timers, an activation during a disabled period is reversed
        // in the same frame.
        if(ViewGameplay.abilitiesDisabled && active){
            deactivate();
        }
    }
}
