/*
 * Holds shop-wide constants and three static holders. Gadgets and RewardsOnAdReturn stay null
 * until init creates them. reset drops all three, including categoryItems, so they must be filled
 * again before use.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * The shop's fixed names and rates: the gadgets gameplay sells and resets, the rewards rewarded
 * ads give back, the price of finishing a build now, and (filled by InformationCenter) the item
 * ids of each category by category id.
 */
public class StoreConstants {
    /**
     * Premium currency (gold) asked per minute of build time left when a build is finished now.
     */
    public static final float GOLD_PER_BUILD_MINUTE = 1;

    /**
     * Keyed by category id as a string, with an array of item ids as each value, which is how
     * ViewOpenCrate reads it; null until filled.
     */
    public static DictionaryKeyValue categoryItems;
    public static GadgetIds Gadgets;
    public static AdRewards RewardsOnAdReturn;

    public static class GadgetIds {
        /**
         * Gadgets carried into a level, emptied when the level's gadgets are reset.
         */
        public String primaryGadget = "doubleDamage";
        public String secondaryGadget = "doubleJump";
        /**
         * Sold during play only up to its maximum; "InGame" is added for the item sold there.
         */
        public String limitedGadget = "life";
        /**
         * Sold for cash from the pause screen.
         */
        public String extraGadget = "airstrike";
    }

    public static class AdRewards {
        public String stamina = "stamina";
    }

    public static void init() {
        Gadgets = new GadgetIds();
        RewardsOnAdReturn = new AdRewards();
    }

    public static void reset() {
        categoryItems = null;
        Gadgets = null;
        RewardsOnAdReturn = null;
    }

    /**
     * The price of a minute of build time in the given currency: gold, or its worth in cash.
     * Real money can't buy time, so it is charged as gold.
     */
    public static float getTimeCostMultiplier(int consumeType) {
        // Currency 1 (cash) gets the gold rate converted through Cost.convert. Every other type,
        // gold and real money alike, pays GOLD_PER_BUILD_MINUTE, so 30 minutes left costs 30 gold
        // when the caller multiplies the minutes by this value.
        return consumeType == 1 ? Cost.convert(GOLD_PER_BUILD_MINUTE) : GOLD_PER_BUILD_MINUTE;
    }
}
