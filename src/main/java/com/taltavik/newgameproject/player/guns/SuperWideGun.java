/*
 * Gun variant whose updateAmmo refills ammo straight to maxAmmo whenever isFull is false, and
 * whose releaseBullet runs the inherited release behind a firing flag so that nested calls are
 * dropped. Equipping and unequipping do nothing.
 */
package com.taltavik.newgameproject.player.guns;

public class SuperWideGun extends Gun {

    public boolean firing;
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
