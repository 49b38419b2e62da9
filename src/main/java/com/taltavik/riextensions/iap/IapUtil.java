/*
 * Shared static state for purchase requests: register hands out a code and remembers the product,
 * productIdOf looks it up when the store answers, and purchasePending flags a waiting purchase.
 */
package com.taltavik.riextensions.iap;

import java.util.HashMap;
import java.util.Map;

/**
 * Book-keeping of purchase requests: each request gets a code that names the product asked for,
 * so the purchase the store returns can be matched to it; and whether a purchase is waiting.
 */
public class IapUtil {

    public static final Map<Integer, String> requests = new HashMap<>();
    public static int nextRequestCode = 1001;
    public static volatile boolean purchasePending;

    public static synchronized int register(String productId) {
        // Synchronized on the class like productIdOf, so two callers never share a code; codes run
        // 1001, 1002 and so on.
        int code = nextRequestCode++;
        requests.put(code, productId);
        return code;
    }

    public static synchronized Object productIdOf(int requestCode) {
        // Null for a code register never returned.
        return requests.get(requestCode);
    }

    /** Whether the purchase is for the product. */
    public static boolean matches(IAPPurchase purchase, Object productId) {
        // False when either side is null; equals means a non-String productId never matches.
        return purchase != null && productId != null && productId.equals(purchase.productId);
    }

    public static void setPurchasePending(boolean pending) {
        purchasePending = pending;
    }
}
