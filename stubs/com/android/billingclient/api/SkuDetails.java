// Stand-in for Google Play Billing's SkuDetails: a product known only by its id (no title, text
// or price, since the stand-in store has no catalogue).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return "";
    }

    public String getPrice() {
        return "";
    }

    public int getIntroductoryPriceCycles() {
        return 0;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku;
    }
}
