/*
 * Holds one store product as the shop sees it: the constructor derives currencyCode from the price
 * text against ExtensionManager.currencySymbols and copies the receipt from the purchase, and
 * getInfo writes the product as one "@"-separated line.
 */
package com.taltavik.riextensions.iap;

import com.taltavik.riextensions.ExtensionManager;

/**
 * A store product with its details (price text, title, description, type) and, when the player
 * owns it, the purchase. The currency code is read from the price's symbol.
 */
public class IAPProduct {
    public final String price;
    public final String productId;
    public final String description;
    public final String name;
    public final String type;
    public IAPPurchase purchase;
    public final int responseCode;
    public final String currencyCode;
    /** The receipt JSON of the purchase, when the player owns the product. */
    public String receipt;

    public IAPProduct(String price, String productId, String description, String name, String type, IAPPurchase purchase, int responseCode) {
        this.price = price;
        this.productId = productId;
        this.description = description;
        this.name = name;
        this.type = type;
        this.purchase = purchase;
        this.responseCode = responseCode;
        this.currencyCode = currencyOf(price);
        // Copied only at construction, so assigning purchase later leaves receipt as it was; set
        // both together.
        this.receipt = purchase == null ? null : purchase.receipt;
    }

    /** The ISO code whose symbol the price starts with (ExtensionManager.currencySymbols), or "NA". */
    public static String currencyOf(String price) {
        if (price == null || ExtensionManager.currencySymbols == null) return "NA";
        String best = "NA";
        // A symbol must be strictly longer to win, so among equal lengths the first key iterated
        // stays and an empty symbol never wins.
        int bestLength = 0;
        Object[] codes = ExtensionManager.currencySymbols.keys();
        for (Object code : codes) {
            String symbol = String.valueOf(ExtensionManager.currencySymbols.get(code));
            // With "R" and "R$" both in the table, "R$ 4,99" matches both and the code of "R$"
            // wins because 2 > 1.
            if (price.trim().startsWith(symbol) && symbol.length() > bestLength) {
                best = code.toString();
                bestLength = symbol.length();
            }
        }
        return best;
    }

    /**
     * The product for the game's shop, "@"-separated: name, store id, price, price text and the
     * currency symbol.
     */
    public String getInfo() {
        Object symbol = ExtensionManager.currencySymbols == null ? null : ExtensionManager.currencySymbols.get(currencyCode);
        // Example: "Gems", "gems_100", "$0.99", symbol "$" gives "Gems@gems_100@$0.99@$0.99@$"; a
        // null lookup leaves the last field empty.
        return name + "@" + productId + "@" + price + "@" + price + "@" + (symbol == null ? "" : symbol);
    }
}
