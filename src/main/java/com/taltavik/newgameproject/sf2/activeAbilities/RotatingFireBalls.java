/*
 * A player ability with one animation and no on/off cycle, which damages every enemy it touches by
 * its damage value. Its setup also halves the player's ability rotation, as the shields do.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class RotatingFireBalls extends RotatingAbility {

    public static RotatingFireBalls instance = null;

    public RotatingFireBalls (){
        super(363);
        instance = this;
    }

    public static RotatingFireBalls getInstance() {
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
        animation.setAnimation(PlatformService.hashStringKey("flameOrbs"), false, -1);
        collision.setLayer("playerLayer");

        rotation = ViewGameplay.playerManager.getPlayer().getAbilityRotation()/2f;
        ViewGameplay.playerManager.getPlayer().setAbilityRotation(rotation);

        setScale(2f);
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    @Override
    public boolean onCollision(GameObject collider) {
        // Deals damage on every call for an enemy collider, so an enemy that stays in contact is
        // hit again on each collision check; always returns false.
        if(collider.isEnemy)
            collider.takeDamage(this, damage);
        return false;
    }
}
