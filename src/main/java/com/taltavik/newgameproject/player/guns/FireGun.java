/*
 * Fire weapon that holds a fire stream animation handed in through setStreamAnimation, plus one
 * static activeGun shared by every instance. clearCache releases the shared gun's bullet data
 * before forgetting it, while resetDefaults forgets it without releasing anything. Lookup, refill
 * to maxAmmo and the guarded release follow the common gun pattern.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletAnimation;
import com.taltavik.newgameproject.player.Player;

public class FireGun extends Gun {
   /**
    * Static, so one slot serves all instances; nothing in this class assigns a gun to it.
    */
   public static Gun activeGun = null;
   public PlayerFireStreamBulletAnimation streamAnimation;
   public boolean releasing;

   public static void clearCache() {
      Gun gun = activeGun;
      if (gun != null) {
         // Goes through the gun's own releaseBullet, so its release guards and the base bulletData
         // cleanup both run before the slot is nulled.
         gun.releaseBullet();
      }

      activeGun = null;
   }

   public static void resetDefaults() {
      activeGun = null;
   }

   public static Gun getFromPlayer(Player player) {
      // Returns whatever PlayerSupplies.getGun yields for this player and this class's fixed code.
      return PlayerSupplies.getGun(player, 13);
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

   public void setStreamAnimation(PlayerFireStreamBulletAnimation streamAnimation) {
      this.streamAnimation = streamAnimation;
   }

   @Override
   public void updateAmmo() {
      if (!this.isFull) {
         this.reload();
      }

   }
}
