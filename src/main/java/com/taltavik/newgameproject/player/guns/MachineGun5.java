/*
 * Machine gun fetched from PlayerSupplies by a fixed code. Its static cache hooks are empty, and
 * its release is guarded by its own flag ahead of MachineGun's guard and the base cleanup.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class MachineGun5 extends MachineGun {
    public boolean releasing;

    public static void clearCache() {
    }

    public static void resetDefaults() {
    }

    public static Gun getFromPlayer(Player player) {
        return PlayerSupplies.getGun(player, 22);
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
