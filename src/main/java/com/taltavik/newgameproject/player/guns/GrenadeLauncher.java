/*
 * Grenade launcher that keeps an optional target Point and a static activeGun shared by all
 * instances. Releasing deallocates and nulls the target, then lets the base cleanup free
 * bulletData, all behind the releasing flag. clearCache releases the shared gun before dropping
 * it, while resetDefaults only drops it.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Point;

public class GrenadeLauncher extends Gun {
   public static Gun activeGun = null;
   public Point target;
   public boolean releasing;

   public static void clearCache() {
      Gun gun = activeGun;
      if (gun != null) {
         gun.releaseBullet();
      }

      activeGun = null;
   }

   public static void resetDefaults() {
      activeGun = null;
   }

   @Override
   public void releaseBullet() {
      if (!this.releasing) {
         this.releasing = true;
         // Read into a local so the check and deallocate use one reference; nulling the field
         // afterwards means a later release does not deallocate the same Point again.
         Point target = this.target;
         if (target != null) {
            target.deallocate();
         }

         this.target = null;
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
