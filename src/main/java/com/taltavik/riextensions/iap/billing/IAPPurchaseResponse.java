/*
 * Carries the outcome of one purchase request to listeners such as
 * RealTimePurchaseResponseListener; code and purchase are fixed, while state may change
 * afterwards.
 */
package com.taltavik.riextensions.iap.billing;

import com.taltavik.riextensions.iap.IAPPurchase;

/**
 * The result of a purchase request: the purchase (null unless it went through) and the result
 * code (101 purchased, 102 cancelled, 103 already owned, 104 not owned, 105 failed, 106 pending).
 */
public class IAPPurchaseResponse {
    public final IAPPurchase purchase;
    public final int responseCode;
    public int state;
    /** What the receipt check said, when there was one. */
    public final Object verification;

    public IAPPurchaseResponse(IAPPurchase purchase, int responseCode, Object verification) {
        this.purchase = purchase;
        this.responseCode = responseCode;
        // state starts equal to the result code; later changes to it leave responseCode as the
        // store's original answer.
        this.state = responseCode;
        this.verification = verification;
    }

    @Override
    public String toString() {
        return "IAPPurchaseResponse{" + responseCode + ", " + purchase + "}";
    }
}
