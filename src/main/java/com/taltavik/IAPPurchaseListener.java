/*
 * Implementations receive the id of the bought product as productId.
 */
package com.taltavik;

/**
 * Told when a real-money purchase made through IAPManager.buyIap has gone through.
 */
public interface IAPPurchaseListener {

    void onPurchaseComplete(String productId);
}
