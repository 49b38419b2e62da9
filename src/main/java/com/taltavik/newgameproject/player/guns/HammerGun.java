/*
 * Hammer weapon that tracks its live HammerBullet objects in a list created on equip. Unequip and
 * reload flag each bullet for removal and kill it; reload and clearBullets also empty the list,
 * while unequip leaves the entries in place. Release nulls the list after the base cleanup, so the
 * next onEquip builds a fresh one.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.riextensions.utilities.collections.ArrayList;

public class HammerGun extends Gun {
   /**
    * Null until onEquip runs. Entries are cast to HammerBullet on each access.
    */
   public ArrayList bullets;
   public boolean releasing;

   public static void clearCache() {
   }

   public static void resetDefaults() {
   }

   public static Gun getFromPlayer(Player player) {
      return PlayerSupplies.getGun(player, 4);
   }

   @Override
   public void releaseBullet() {
      if (!this.releasing) {
         this.releasing = true;
         super.releaseBullet();
         this.bullets = null;
         this.releasing = false;
      }
   }

   @Override
   public void clearBullets() {
      if (this.bullets != null) {
         // The bound is read once before the loop. Each non-null entry is flagged with setRemove
         // and then killed, and the list is emptied only after every index has been visited.
         int count = this.bullets.size();

         for(int i = 0; i < count; ++i) {
            if (this.bullets.size() > 0 && this.bullets.get(i) != null) {
               ((HammerBullet)this.bullets.get(i)).setRemove(true);
               ((HammerBullet)this.bullets.get(i)).killBullet();
            }
         }

         this.bullets.clear();
      }
   }

   @Override
   public void onEquip(Gun gun) {
      // A list is created only when none exists, so re-equipping keeps existing entries.
      if (this.bullets == null) {
         this.bullets = new ArrayList();
      }
   }

   @Override
   public void onUnequip(Gun gun) {
      this.removeBullets();
   }

   @Override
   public void reload() {
      this.ammo = this.maxAmmo;
      if (this.bullets != null) {
         // removeBullets kills entries but keeps them, which is why the clear follows.
         this.removeBullets();
         this.bullets.clear();
      }
   }

   @Override
   public void updateAmmo() {
      if (!this.isFull) {
         this.reload();
      }

   }

   public final void removeBullets() {
      if (this.bullets != null) {
         // Unlike clearBullets, this loop re-reads size on every pass and leaves the list's
         // contents in place.
         for(int i = 0; i < this.bullets.size(); ++i) {
            if (this.bullets.size() > 0 && this.bullets.get(i) != null) {
               ((HammerBullet)this.bullets.get(i)).setRemove(true);
               ((HammerBullet)this.bullets.get(i)).killBullet();
            }
         }

      }
   }
}
