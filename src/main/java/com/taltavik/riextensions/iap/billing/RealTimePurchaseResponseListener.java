/*
 * Receives each purchase result as an IAPPurchaseResponse, code and purchase together.
 */
package com.taltavik.riextensions.iap.billing;

/**
 * Told the result of the purchase in flight as soon as the store answers.
 */
public interface RealTimePurchaseResponseListener {
    void onPurchaseResponse(IAPPurchaseResponse response);
}
