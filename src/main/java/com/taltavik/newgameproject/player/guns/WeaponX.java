/*
 * Gun variant that refills ammo to maxAmmo whenever updateAmmo finds it not full, and drops nested
 * releaseBullet calls through a firing flag. Its equip hooks and static cache methods do nothing,
 * and instances come from PlayerSupplies through createWeaponX.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class WeaponX extends Gun {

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
     * Returns PlayerSupplies.getGun for index 7, typed as Gun rather than WeaponX.
     */
    public static Gun createWeaponX(Player player) {
        return PlayerSupplies.getGun(player, 7);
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

    }
}
