/*
 * Wraps the ability list for one or more player levels and picks offers from it, skipping
 * abilities that are already active or offered.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.platform.PlatformService;

import java.util.Collections;

public class AbilityPool {
    public ArrayList abilities;
    /**
     * Keeps the caller's list itself, so pools built from one list share it.
     */
    public AbilityPool(ArrayList abilities){
        this.abilities=  abilities;
    }

    public ArrayList getAbilities() {
        return abilities;
    }

    /**
     * Shuffles the backing list in place and returns the first ability that is neither active nor
     * offered. When none is left, it alerts in debug mode and falls back to the shared info pool.
     */
    public AbilityInfo pickAbility() {
        Collections.shuffle(abilities.items);
        for (int i = 0; i < abilities.size(); i++) {
            if (!AbilityManager.isActive(((AbilityInfo) abilities.get(i)).abilityKey) && !AbilityManager.isOffered(((AbilityInfo) abilities.get(i)).abilityKey))
                return  (AbilityInfo) abilities.get(i);
        }
        if(Debug.debugMode){
            PlatformService.showSimpleAlert("Pool empty","No ability to give, all abilities in this pool are used "+abilities.toString());
        }
        return AbilityManager.takeInfo();
    }

    public void unlockAll() {
        for (int i = 0; i < abilities.size(); i++) {
            ((AbilityInfo)abilities.get(i)).unlock();
        }
    }
}
