/*
 * Holds one ability's configuration and the flags the game tracks for it. unlocked, purchased and
 * the unlock-notification flag are stored as "true" or "false" strings under the ability key plus
 * a suffix, read at construction and written back when they change. selected, active and level
 * live only in memory.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.newgameproject.Game;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.platform.Storage;

public class AbilityInfo {
    /**
     * Always replaced by the parsed cost in the constructor.
     */
    public int cost = 1000;
    public String name;
    public String abilityKey;
    public int level;
    public boolean selected;
    public boolean active;
    public boolean purchased = false;
    public boolean showUnlockNotification;
    public String description;
    public DictionaryKeyValue attributes;
    public boolean unlocked;


    public AbilityInfo(String key, String name, String description, String cost, DictionaryKeyValue attributes) {
        this.name = name;
        this.abilityKey = key;
        this.description = description;
        this.attributes = attributes;
        // Non-release builds and unlockAll builds treat every ability as unlocked and ignore the
        // stored flag.
        if (!Game.isReleaseBuild || Game.unlockAll) {
            this.unlocked = true;
        } else {
            this.unlocked = Boolean.parseBoolean(Storage.getString(abilityKey + "_unlocked", "false"));
        }

        this.showUnlockNotification = Boolean.parseBoolean(Storage.getString(abilityKey + "_shouldShowUnlockNotification", "false"));

        // cost must be an integer string; otherwise parseInt throws NumberFormatException.
        this.cost = Integer.parseInt(cost);
        this.purchased = Boolean.parseBoolean(Storage.getString(abilityKey + "_purchased", "false"));
    }

    /**
     * Clears the purchase in memory and in Storage, and also deselects the ability.
     */
    public void resetPurchase() {
        selected = false;
        purchased = false;
        Storage.putString(abilityKey + "_purchased", "false");
    }

    public void select() {
        selected = true;
    }

    public int getCost() {
        return this.cost;
    }

    public int getLevel() {
        return level;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPurchased() {
        return this.purchased;
    }

    public boolean isUnlocked() {
        return this.unlocked;
    }

    public void purchase() {
        this.purchased = true;
        Storage.putString(abilityKey + "_purchased", "true");

    }

    public void deactivate() {
        this.active = false;
    }

    /**
     * Writes to Storage only when the flag is currently set.
     */
    public void clearUnlockNotification() {
        if (showUnlockNotification) {
            Storage.putString(abilityKey + "_shouldShowUnlockNotification", "false");
            showUnlockNotification = false;
        }
    }

    public void setActive(boolean b) {
        active = b;
    }

    public void setLevel(int i) {
        level = i;
    }

    public boolean shouldShowUnlockNotification() {
        return showUnlockNotification;
    }

    public void deselect() {
        selected = false;
    }

    /**
     * Only the first unlock raises the notification. Repeat calls, and abilities already unlocked
     * at load, leave it unchanged.
     */
    public void unlock() {
        if (!unlocked) {
            showUnlockNotification = true;
            Storage.putString(abilityKey + "_shouldShowUnlockNotification", "true");
            Storage.putString(abilityKey + "_unlocked", "true");
            this.unlocked = true;
        }
    }
}
