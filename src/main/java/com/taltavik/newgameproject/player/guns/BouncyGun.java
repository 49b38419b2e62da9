/*
 * Gun variant that only refills ammo to maxAmmo when isFull is false. Release is wrapped in its
 * own releasing flag and ends in the base bulletData cleanup, and its equip hooks do nothing.
 */
package com.taltavik.newgameproject.player.guns;

public class BouncyGun extends Gun {
   public boolean releasing;

   @Override
   public void releaseBullet() {
      // Because the flag is set during the base call, a nested call during cleanup is skipped.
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
