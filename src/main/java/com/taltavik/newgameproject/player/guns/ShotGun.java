/*
 * Base for the numbered shotguns: equip and unequip hooks do nothing, and ammo is refilled to
 * maxAmmo whenever isFull is false.
 */
package com.taltavik.newgameproject.player.guns;

public abstract class ShotGun extends Gun {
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
