// Stand-in for Google Play Billing: a store that is always connected, answers each queried product,
// and holds no purchases; a launched purchase flow ends user-cancelled (unpaid). Only a test may
// put a purchase in it (addTestPurchase); main code never does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /** Paid purchases the store holds, by product id. Filled only by tests. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    private final PurchasesUpdatedListener listener;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the store now holds a paid, unacknowledged purchase of the product. */
    public static void addTestPurchase(String sku) {
        synchronized (owned) {
            owned.put(sku, new Purchase(sku, "test-token-" + sku, System.currentTimeMillis()));
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Answers OK at once on the calling thread; the real client connects to Play and calls
        // back later.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    /**
     * Does nothing, so this client keeps answering afterwards; the real one disconnects.
     */
    public void endConnection() {
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (owned) {
            return new Purchase.PurchasesResult(new ArrayList<>(owned.values()));
        }
    }

    /** The stand-in knows every product asked for, by its id, at its one test price. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) details.add(new SkuDetails(sku, params.type));
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /** The flow opens; the player does not pay, so it ends user-cancelled (or already owned). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        boolean alreadyOwned;
        synchronized (owned) {
            alreadyOwned = owned.containsKey(sku);
        }
        BillingResult result = alreadyOwned
                ? new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned")
                : new BillingResult(BillingResponseCode.USER_CANCELED, "Purchase not paid");
        // The listener gets the cancelled or already-owned result before launchBillingFlow
        // returns; the real flow reports only after the user acts.
        if (listener != null) listener.onPurchasesUpdated(result, null);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = findByToken(params.purchaseToken);
        if (purchase != null) purchase.acknowledged = true;
        // Answers on the calling thread, unlike the real client's asynchronous callback.
        responseListener.onAcknowledgePurchaseResponse(purchase != null
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No such purchase"));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = findByToken(params.purchaseToken);
        if (purchase != null) {
            synchronized (owned) {
                owned.remove(purchase.getSku());
            }
        }
        responseListener.onConsumeResponse(purchase != null
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No such purchase"), params.purchaseToken);
    }

    private static Purchase findByToken(String token) {
        synchronized (owned) {
            for (Purchase p : owned.values()) {
                if (p.getPurchaseToken().equals(token)) return p;
            }
        }
        return null;
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
