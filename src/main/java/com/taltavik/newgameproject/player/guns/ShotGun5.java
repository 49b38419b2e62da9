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
      // Looks up this gun from the player's supplies under slot key 27.
      return PlayerSupplies.getGun(player, 27);
   }

   @Override
   public void releaseBullet() {
      // Never calls the base release, so bulletData stays allocated after release.
      if (!this.releasing) {
         this.releasing = false;
      }

   }
}
