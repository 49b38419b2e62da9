/*
 * Shotgun obtained from PlayerSupplies by a fixed code, with empty static cache hooks and a
 * release that runs the base cleanup behind its own flag.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class ShotGun5 extends ShotGun {
   public boolean releasing;

   public static void clearCache() {
   }

   public static void resetDefaults() {
   }

   public static Gun getFromPlayer(Player player) {
      return PlayerSupplies.getGun(player, 27);
   }

   @Override
   public void releaseBullet() {
      // Guards against re-entrant calls while the base release runs.
      if (!this.releasing) {
         this.releasing = true;
         // The finally block clears the flag even if the base release throws, so later releases
         // are not locked out.
         try {
            super.releaseBullet();
         } finally {
            this.releasing = false;
         }
      }

   }
}
