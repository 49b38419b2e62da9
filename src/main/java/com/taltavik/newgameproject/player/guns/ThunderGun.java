/*
 * Gun variant that refills ammo to maxAmmo whenever updateAmmo finds it not full, and ignores
 * nested releaseBullet calls through a firing flag. On unequip it tells its Laser, if one is set,
 * to start its end animation. createThunderGun obtains the instance from PlayerSupplies.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.player.Player;

public class ThunderGun extends Gun {
    public Laser laser;

    public static void clearCache(){
    }

    public static void resetDefaults() {

    }

    @Override
    public void updateAmmo() {
        if (!isFull) {
            reload();
        }
    }

    @Override
    public void reload() {
        ammo = maxAmmo;
    }



    /**
     * Returns whatever PlayerSupplies.getGun yields for index 6, typed as Gun, so a caller that
     * needs the laser field must cast it.
     */
    public static Gun createThunderGun(Player player) {
        return PlayerSupplies.getGun(player, 6);
    }

    public boolean firing;
    @Override
    public void releaseBullet() {
        // guards against re-entrant calls while the bullet is being released
        if (firing)return;
        firing=true;
        super.releaseBullet();
        firing=false;
    }
    @Override
    public void onEquip(Gun previousGun) {

    }

    @Override
    public void onUnequip(Gun newGun) {
        if(laser != null){
            laser.startEndAnimation();
        }
    }
}
