/*
 * Shared base for the numbered machine guns: empty equip hooks, a refill to maxAmmo whenever
 * isFull is false, and a release guarded by a releasing flag. Subclasses hide that flag with their
 * own field.
 */
package com.taltavik.newgameproject.player.guns;

public abstract class MachineGun extends Gun {
    public boolean releasing;

    @Override
    public void updateAmmo() {
        if (!this.isFull) {
            reload();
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
    public void releaseBullet() {
        if (!this.releasing) {
            this.releasing = true;
            super.releaseBullet();
            this.releasing = false;
        }
    }
}
