/*
 * Heavy weapon looked up in PlayerSupplies by a fixed code, with empty static cache and equip
 * hooks. Ammo refreshes refill to maxAmmo while isFull is false, and release runs the base cleanup
 * behind a releasing flag.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class NuclearBlaster extends Gun {
   public boolean releasing;

   public static void clearCache() {
   }

   public static void resetDefaults() {
   }

   public static Gun getFromPlayer(Player player) {
      return PlayerSupplies.getGun(player, 48);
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
