/*
 * Data for one slot of a combo offer, filled by DynamicIAPManager.readProduct from a
 * "comboProducts" entry. The purchase flag lives only in storage, under "Dynamic_combo_" plus
 * productId, so two slots with the same productId share it.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.utilities.Storage;

/**
 * One slot of a combo offer: the store product it sells (or a link to the shop), its price text,
 * the bone it is drawn at and the text scale. Bought slots are remembered in storage.
 */
public class DynamicComboProduct {
    public String key;
    public String productId;
    public String price = "";
    public String currency = "";
    public String boneName;
    public float textScale = 1;
    public DynamicIAPProduct.ActionType actionType = DynamicIAPProduct.ActionType.PURCHASE;

    public boolean isPurchased() {
        // Counts as not bought when nothing is stored.
        return Boolean.parseBoolean(Storage.read("Dynamic_combo_" + productId, "false"));
    }

    public void markPurchased() {
        Storage.save("Dynamic_combo_" + productId, "true");
    }
}
