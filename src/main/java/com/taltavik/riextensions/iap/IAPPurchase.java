/*
 * Carries one purchase from the store to the game: the full constructor fills the store's fields,
 * and setPriceDetails adds price and currency later from the product's details.
 */
package com.taltavik.riextensions.iap;

import com.android.billingclient.api.Purchase;

/**
 * One purchase as the store reported it: order id, product, time, state (1 purchased, 2
 * pending), payload, token, the receipt JSON with its signature, and the store's own object.
 * Price and currency are added when the product's details are known.
 */
public class IAPPurchase {
    public String transactionId;
    public String productId;
    public long purchaseTime;
    public int purchaseState;
    public String developerPayload;
    public String purchaseToken;
    public String receipt;
    /**
     * Declared as Object; the constructor stores the billing library's Purchase here, so cast it
     * back before use.
     */
    public Object billingPurchase;
    public String signature;
    public String packageName;
    public String price;
    public Object currency;

    /**
     * Leaves every field at its default: null strings, purchaseTime 0 and purchaseState 0, which
     * is neither purchased nor pending.
     */
    public IAPPurchase() {
    }

    public IAPPurchase(String orderId, String productId, long purchaseTime, int purchaseState, String developerPayload,
                       String purchaseToken, String receipt, Purchase billingPurchase, String signature, String packageName) {
        // The store's order id becomes transactionId.
        this.transactionId = orderId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
        this.purchaseToken = purchaseToken;
        this.receipt = receipt;
        this.billingPurchase = billingPurchase;
        this.signature = signature;
        this.packageName = packageName;
    }

    public void setPriceDetails(String price, Object currency) {
        this.price = price;
        this.currency = currency;
    }

    @Override
    public String toString() {
        // Short form for logs; receipt, token and signature are left out.
        return "IAPPurchase{" + productId + ", order " + transactionId + ", state " + purchaseState + "}";
    }
}
