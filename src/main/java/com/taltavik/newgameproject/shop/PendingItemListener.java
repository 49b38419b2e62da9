package com.taltavik.newgameproject.shop;

/**
 * Told when the purchase it parked with ShopManagerV2.setPendingItem has been paid for.
 */
public interface PendingItemListener {

    void onPendingItem(String itemName);
}
