/*
 * Rocket launcher with empty equip hooks and a refill to maxAmmo whenever isFull is false. Release
 * runs the base bulletData cleanup at most once at a time behind its own flag.
 */
package com.taltavik.newgameproject.player.guns;

public class RocketLauncher2 extends Gun {
    public boolean releasing;

    @Override
    public void releaseBullet() {
        if (!this.releasing) {
            this.releasing = true;
            super.releaseBullet();
            this.releasing = false;
        }
    }

    @Override
    public void onEquip(Gun gun) {
    }

    @Override
    public void onUnequip(Gun gun) {
    }

    @Override
    public void reload() {
        this.ammo = this.maxAmmo;
    }

    @Override
    public void updateAmmo() {
        if (!this.isFull) {
            reload();
        }
    }
}
