/*
 * Adds a release guarded by its own flag; ammo and equip behaviour come from MachineGun.
 */
package com.taltavik.newgameproject.player.guns;

public class MachineGun7 extends MachineGun {
    public boolean releasing;

    @Override
    public void releaseBullet() {
        if (!this.releasing) {
            this.releasing = true;
            super.releaseBullet();
            this.releasing = false;
        }
    }
}
