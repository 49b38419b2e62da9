/*
 * A player ability that cycles between on and off phases. While it is on, it deals 999 damage to
 * colliders with ID 610. Each on or off animation starts its own static timer when it completes,
 * and a timer tick in update flips the phase, so the timing is shared by every object of this
 * class. The instance reference is static too and points to the last shield constructed.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class RotatingLaserShield extends RotatingAbility {

    public static RotatingLaserShield instance = null;
    /**
     * Shared by every shield of this class, so setOnDuration and setOffDuration change the timing
     * for all of them.
     */
    public static Timer onTimer = new Timer(5f);
    public static Timer offTimer = new Timer(5f);

    public static final int onAnimation = PlatformService.hashStringKey("rotatingLaserShield_on");
    public static final int offAnimation = PlatformService.hashStringKey("rotatingLaserShield_off");
    public static final int onIdleAnimation = PlatformService.hashStringKey("rotatingLaserShield_onIdle");
    public static final int offIdleAnimation = PlatformService.hashStringKey("rotatingLaserShield_offIdle");

    /**
     * This initializer runs after the base constructor returns, so active is true after
     * construction even though setupAbility never sets it.
     */
    public boolean active = true;

    public RotatingLaserShield (){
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

    public static RotatingLaserShield getInstance() {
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

        animation.setAnimation(onAnimation, false, 1);
        collision.setLayer("playerLayer");
        setScale(2f);

        // Each ability set up this way halves the player's ability rotation: 60 becomes 30 here
        // and in the player.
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
        // Returns false whether or not damage was dealt.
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

        // Runs after both timer checks, so while abilities are disabled, a reactivation by
        // offTimer is undone in the same frame and the shield stays off.
        if(ViewGameplay.abilitiesDisabled && active){
            deactivate();
        }
    }
}
