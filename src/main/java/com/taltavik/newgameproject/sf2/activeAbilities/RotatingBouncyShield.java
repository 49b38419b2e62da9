/*
 * A player ability that alternates between an on-phase, where it bounces bullets, and an
 * off-phase. When the on animation completes, onTimer starts. Its tick in update calls deactivate,
 * and the off animation then plays. When that animation completes, offTimer starts, and its tick
 * calls activate to restart the cycle. The timers are static, so every shield of this class shares
 * one cycle.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class RotatingBouncyShield extends RotatingAbility {

    /**
     * Holds the most recently constructed shield, but it is assigned only after the base
     * constructor returns, so it still refers to any earlier shield while setupAbility runs.
     */
    public static RotatingBouncyShield instance = null;
    /**
     * Static, so a duration set through setOnDuration or setOffDuration applies to every shield of
     * this class.
     */
    public static Timer onTimer = new Timer(5f);
    public static Timer offTimer = new Timer(5f);

    public static final int onAnimation = PlatformService.hashStringKey("rotatingBouncyShield_on");
    public static final int offAnimation = PlatformService.hashStringKey("rotatingBouncyShield_off");
    public static final int onIdleAnimation = PlatformService.hashStringKey("rotatingBouncyShield_onIdle");
    public static final int offIdleAnimation = PlatformService.hashStringKey("rotatingBouncyShield_offIdle");

    /**
     * This is set while the shield is on, so bullets bounce only during an on-phase.
     */
    public boolean active;

    public RotatingBouncyShield (){
        super(364);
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

    public static RotatingBouncyShield getInstance() {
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
        // Runs from the base constructor, before this class's field initializers; active has no
        // initializer, so the true set here is kept.
        active = true;

        animation.setAnimation(onAnimation, false, 1);
        collision.setLayer("playerLayer");
        setScale(2f);

        // Halves the player's ability rotation and stores it back, so each new ability gets half
        // the previous value: 90 becomes 45, and the next one gets 22.5.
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
        // Acts only on a collider with ID 610 whose y velocity is positive, and only while the
        // shield is on; the cast relies on that ID being a CustomBullet. Always returns false.
        if(collider.ID == 610 && active && collider.velocity.y>0)
            ((CustomBullet)collider).bounceBullet();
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

        // Checked after the timers, so if offTimer reactivates the shield while abilities are
        // disabled, it is switched off again in the same frame.
        if(ViewGameplay.abilitiesDisabled && active){
            deactivate();
        }
    }
}
