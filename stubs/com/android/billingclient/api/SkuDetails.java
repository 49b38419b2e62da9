// Stand-in for Google Play Billing's SkuDetails: a product known by its id, with no title or text
// and the stand-in store's one test price.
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
        // Returns the product id, where the real class gives the store title.
        return sku;
    }

    public String getDescription() {
        return "";
    }

    public String getPrice() {
        return "$0.99";
    }

    public int getIntroductoryPriceCycles() {
        return 0;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku;
    }
}
