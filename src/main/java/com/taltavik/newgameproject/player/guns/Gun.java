/*
 * Base for the player weapons, holding stats, ammo, a pooled BulletData and a sound handle.
 * loadStats fills damage, ammo, splash, rate and range from InformationCenter, picking per-mode
 * formatted values or base localized text by the current game mode, then derives fireInterval from
 * category. Subclasses supply reload, updateAmmo and the equip hooks. releaseBullet frees
 * bulletData, and the static levels and gunCache return to their defaults through resetDefaults.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.GameMode;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.ext_gamemanager.Sound;
import com.taltavik.ext_gamemanager.SoundEventListener;

public abstract class Gun implements SoundEventListener {
   public static int primaryLevel = 1;
   public static int secondaryLevel = 2;
   public static DictionaryKeyValue gunCache;
   public int slot;
   public String label;
   public int category;
   public int maxAmmo;
   public int ammo;
   public String soundName;
   public boolean isFull;
   public int burstCount;
   public BulletData bulletData;
   public float baseDamage;
   public float splashDamage;
   public String statString;
   public float fireInterval;
   public boolean isLocked;
   public float range;
   public String iconName;
   /**
    * Stays 1 until loadStats reads index 3.
    */
   public float rateMultiplier = 1.0F;
   public Sound sound;
   public long soundId;
   public long soundStartTime;
   public boolean busy = false;

   /**
    * Static methods are hidden, not overridden, so subclass methods with this signature are not
    * reached by calling Gun.clearCache.
    */
   public static void clearCache() {
      gunCache = null;
   }

   public static void resetDefaults() {
      primaryLevel = 1;
      secondaryLevel = 2;
      gunCache = null;
   }

   public abstract void updateAmmo();

   public abstract void onEquip(Gun gun);

   public abstract void onUnequip(Gun gun);

   public abstract void reload();

   @Override
   public void onSoundEvent() {
   }

   public void releaseBullet() {
      // guard against re-entrant release
      if (!this.busy) {
         this.busy = true;
         // The value is read into a local, deallocated, and the field is then nulled so a second
         // release finds nothing to free. busy is cleared only afterwards, so a nested call made
         // during deallocate skips the whole block.
         BulletData bulletData = this.bulletData;
         if (bulletData != null) {
            bulletData.deallocate();
         }

         this.bulletData = null;
         this.busy = false;
      }
   }

   public void clearBullets() {
   }

   public void loadStats(String statKey) {
      GameMode gameMode = LevelInfo.currentGameMode;

      // Per-mode formatted values are used only when a mode exists, its modeId is not 1001 and
      // useBaseStats is off. A null mode falls through to the base localized text.
      if (gameMode != null && gameMode.modeId != 1001 && !gameMode.useBaseStats) {
         this.statString = statKey;
         // Index 0 feeds baseDamage, 1 maxAmmo, 2 range, 3 rateMultiplier and 4 the splash
         // percentage. A value that is not numeric makes parseFloat throw NumberFormatException.
         this.baseDamage = Float.parseFloat(InformationCenter.getFormattedValue(0, statKey, 0));
         // Rounded to the nearest int, so a value of 7.5 becomes 8.
         this.maxAmmo = Math.round(Float.parseFloat(InformationCenter.getFormattedValue(1, statKey, 0)));
         // Splash is baseDamage times the percentage over 100: base 40 with a value of 25 gives 40
         // * 25 / 100 = 10.
         this.splashDamage = this.baseDamage * Float.parseFloat(InformationCenter.getFormattedValue(4, statKey, 0)) / 100.0F;
         this.rateMultiplier = Float.parseFloat(InformationCenter.getFormattedValue(3, statKey, 0));
         // Ammo starts full. fireInterval reads only category, so category must already be set
         // before loadStats runs.
         this.ammo = this.maxAmmo;
         this.fireInterval = this.getFireInterval();
         this.range = Float.parseFloat(InformationCenter.getFormattedValue(2, statKey, 0));
      } else {
         this.statString = statKey;
         this.baseDamage = Float.parseFloat(InformationCenter.getLocalizedText(0, statKey));
         this.maxAmmo = Math.round(Float.parseFloat(InformationCenter.getLocalizedText(1, statKey)));
         this.splashDamage = this.baseDamage * Float.parseFloat(InformationCenter.getLocalizedText(4, statKey)) / 100.0F;
         this.rateMultiplier = Float.parseFloat(InformationCenter.getLocalizedText(3, statKey));
         this.ammo = this.maxAmmo;
         this.fireInterval = this.getFireInterval();
         this.range = Float.parseFloat(InformationCenter.getLocalizedText(2, statKey));
      }
   }

   /**
    * Maps category to a fixed interval: 3 gives 0.2, 2 gives 0.1, 7 gives 0.04, 6 gives 0.05, 5
    * gives 0.5, and any other value gives 0.2. The method is final, so subclasses cannot change
    * this table.
    */
   public final float getFireInterval() {
      int category = this.category;
      if (category == 3) {
         return 0.2F;
      } else if (category == 2) {
         return 0.1F;
      } else if (category == 7) {
         return 0.04F;
      } else if (category == 6) {
         return 0.05F;
      } else {
         return category == 5 ? 0.5F : 0.2F;
      }
   }

   public void stopSound() {
      if (this.sound == null) {
         return;
      }

      try {
         // An Exception thrown by stop is printed here rather than passed to the caller.
         this.sound.stop(this.soundId);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void resumeSound() {
      Sound sound = this.sound;
      if (sound != null) {
         // A start time of 0 counts as not started, and nothing is stopped.
         if (this.soundStartTime != 0L) {
            long elapsed = System.currentTimeMillis() - this.soundStartTime;
            int duration = sound.getDuration();
            // stop once the sound has run its length, or at once for long sounds
            if (elapsed + 16L >= (long)duration || duration >= 500) {
               sound = this.sound;
               // Stops only if the sound is still playing under this soundId.
               if (sound.isPlaying(this.soundId)) {
                  sound.stop(this.soundId);
               }
            }

         }
      }
   }

   @Override
   public String toString() {
      // Yields text such as [HammerGun :: label]; a null label prints as null.
      return "[" + this.getClass().getSimpleName() + " :: " + this.label + "]";
   }
}
