// Stand-in for Google Play Billing's AcknowledgePurchaseParams: the purchase to acknowledge, by its token.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    final String purchaseToken;

    AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            // Builds even with no token; the real builder throws then.
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
