/*
 * Carries one payment from the shop through PaymentManager and back to its listener. messageType
 * is fixed when the object is made, set fills in the rest before processing, and setPurchase
 * attaches the store's purchase when the store answers.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.riextensions.iap.IAPPurchase;

/**
 * One payment on its way through PaymentManager: what is bought (item, slot, and paymentType 0
 * buy, 1 upgrade, 2 refill, 4 finishing a build), how it is paid (consumeType 0 premium
 * currency, 1 regular currency, 2 real money), its price, who is told the result, and, for a
 * store payment, the store's purchase once it comes back.
 */
public class PaymentInformation {
    public String itemId;
    /**
     * The store's key of the product, the item id.
     */
    public String productKey;
    public int slot;
    public int paymentType;
    public int consumeType;
    /**
     * Kept with the purchase through its build; 1, 2 and 3 mark a purchase delivered at once.
     */
    public int messageType;
    /**
     * For game currency, PaymentManager charges this rounded up: 12.2 costs 13.
     */
    public float price;
    public PaymentManagerListener listener;
    public IAPPurchase purchase;

    public PaymentInformation(int messageType) {
        this.messageType = messageType;
    }

    public void set(String itemId, int slot, int paymentType, int consumeType, PaymentManagerListener listener, float price) {
        this.itemId = itemId;
        // Always the item id; IAPManager.productIds maps it to the store's product id.
        this.productKey = itemId;
        this.slot = slot;
        this.paymentType = paymentType;
        this.consumeType = consumeType;
        this.listener = listener;
        this.price = price;
    }

    /**
     * The purchase stays null until the store answers, and getReceipt returns it as it is.
     */
    public void setPurchase(IAPPurchase purchase) {
        this.purchase = purchase;
    }

    public IAPPurchase getReceipt() {
        return purchase;
    }
}
