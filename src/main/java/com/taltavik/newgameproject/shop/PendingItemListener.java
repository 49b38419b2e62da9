/*
 * The default does nothing, so only an implementer that parks purchases needs to override it. The
 * name passed in is the one it parked, and the cash has already been spent when it is called.
 */
package com.taltavik.newgameproject.shop;

/**
 * Told when the purchase it parked with ShopManagerV2.setPendingItem has been paid for. A
 * listener that never parks a purchase is never told.
 */
public interface PendingItemListener {

    default void onPendingItem(String itemName) {
    }
}
