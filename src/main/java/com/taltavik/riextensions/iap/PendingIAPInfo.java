/*
 * Records a purchase the game started so it can be granted once the store completes it; the
 * completed purchase is set on the purchase field later.
 */
package com.taltavik.riextensions.iap;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * A purchase the game asked for that may complete later (a pending payment): the store id,
 * whether it is consumable, what the game grants for it (purchaseData), and, once it completes,
 * the purchase itself.
 */
public class PendingIAPInfo {
    public final String storeId;
    public final boolean consumable;
    public final DictionaryKeyValue purchaseData;
    public IAPPurchase purchase;

    public PendingIAPInfo(String storeId, boolean consumable, Object purchaseData) {
        this.storeId = storeId;
        this.consumable = consumable;
        // Anything that is not a DictionaryKeyValue, null included, is stored as null.
        this.purchaseData = purchaseData instanceof DictionaryKeyValue ? (DictionaryKeyValue) purchaseData : null;
    }
}
