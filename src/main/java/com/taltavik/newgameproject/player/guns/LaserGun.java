/*
 * Laser weapon that may hold a Laser bullet. Unequipping starts that laser's end animation when
 * one is set and otherwise does nothing. Lookup by fixed code, refill to maxAmmo and guarded
 * release follow the same pattern as the other guns.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.player.Player;

public class LaserGun extends Gun {
   public boolean releasing;
   public Laser laser;

   public static void clearCache() {
   }

   public static void resetDefaults() {
   }

   public static Gun getFromPlayer(Player player) {
      return PlayerSupplies.getGun(player, 5);
   }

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
      // The laser field is not cleared here, so a later unequip starts the end animation again on
      // the same Laser.
      Laser laser = this.laser;
      if (laser != null) {
         laser.startEndAnimation();
      }

   }

   @Override
   public void reload() {
      this.ammo = this.maxAmmo;
   }

   @Override
   public void updateAmmo() {
      if (!this.isFull) {
         this.reload();
      }

   }
}
