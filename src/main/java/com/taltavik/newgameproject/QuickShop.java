/*
 * Tracks a quick-shop overlay driven by a Spine skeleton and closes it when any animation
 * completes other than the shop's base, entry or press animation. An animation event from index
 * 111 marks a purchase in progress. A rewarded ad applies the purchase by matching
 * selectedItemName against the bone names in the itemPrices table. closeShop clears the gameplay
 * overlay and the HUD flag, resets the visible and purchasing flags, and replays the entry
 * animation.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.hud.HUDSlots;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.ext_gamemanager.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class QuickShop implements AnimationEventListener, AdEventListener {
    /**
     * Animation IDs are hashes of these names, compared against the IDs the skeleton reports.
     */
    public static final int
            adrenalinePressId = PlatformService.hashStringKey("_adrenaline_press"),
            airstrikePressId = PlatformService.hashStringKey("_airstrike_press"),
            bulletsPressId = PlatformService.hashStringKey("_bullets_press"),
            lifePressId = PlatformService.hashStringKey("_life_Press"),
            shopId = PlatformService.hashStringKey("shop"),
            shopInId = PlatformService.hashStringKey("_shop_in"),
            shopPressId = PlatformService.hashStringKey("_shop_press"),
            mgDronePressId = PlatformService.hashStringKey("_MGDrone_press"),
            chaserDronePressId = PlatformService.hashStringKey("_chaserDrone_press"),
            heavyDronePressId = PlatformService.hashStringKey("_heavyDrone_press");
    /**
     * Static and shared by every instance; it must be set before a reward arrives, since
     * applyItemPurchases calls equals on it.
     */
    public static String selectedItemName;
    public SpineSkeleton shopSkeleton;
    public CollisionSpine shopCollision;
    public DictionaryKeyValue itemPrices;
    public boolean isShopVisible;
    public boolean isPurchasing;

    @Override
    public void animationInterruptedOfSkeleton(int winIndex, int animID) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animID) {
        // Completion of the shop's own three animations keeps it open; any other completed
        // animation, such as an item press, closes it.
        if (animID == shopPressId || animID == shopInId || animID == shopId) return;

        closeShop();
    }

    @Override
    public void animationEventOfSkeleton(int winIndex, float trackTime, String eventName) {
        if (winIndex == 111)
            isPurchasing = true;
    }

    public final void closeShop() {
        ViewGameplay.setActiveOverlay(null);
        HUDSlots.isQuickShopOpen = false;
        isShopVisible = false;
        isPurchasing = false;
        // The entry animation's completion is ignored above, so replaying it here does not trigger
        // another close.
        shopSkeleton.playAnimation(shopInId, false);

        if (Game.isTutorial) ViewGameplay.setActiveOverlay(null);
    }

    public static void reset() {

    }

    public void applyItemPurchases() {
        for (Iterator i = itemPrices.keyIterator(); i.hasNext(); )
            if (selectedItemName.equals(((ItemsBonePositionPrice) itemPrices.get(i.next())).boneName))
                ItemsBonePositionPrice.incrementCount(((ItemsBonePositionPrice) itemPrices.get(i.next())));
    }

    public void deallocate() {
        if (shopSkeleton != null) {
            shopSkeleton.dispose();
        }
        if (shopCollision != null) {
            shopCollision.deallocate();
        }
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdDismissed() {
    }

    @Override
    public void onAdRewarded() {
        applyItemPurchases();
    }

    public static class ItemsBonePositionPrice {
        public String boneName;
        public int count;

        /**
         * Returns the count from before the increment, e.g. a count of 2 becomes 3 and 2 is
         * returned.
         */
        public static int incrementCount(ItemsBonePositionPrice value) {
            return value.count++;
        }
    }
}
