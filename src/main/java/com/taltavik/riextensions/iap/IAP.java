/*
 * init starts the store connection. onSetupFinished replays completed pending purchases through
 * the PendingPurchases listener that IapImpl holds. purchase and purchaseProduct run the store
 * flow and map its result to IAPPurchaseResponse codes. pendingInfos links a requested product to
 * what it grants, so a purchase completing after purchase returned can still be delivered through
 * recordPending. Consuming and acknowledging are passed on to IapImpl.
 */
package com.taltavik.riextensions.iap;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's entry to in-app purchases, over IapImpl and the store's billing client. Purchases
 * block the calling thread until the store answers, so they must not run on the UI or GL thread.
 */
public class IAP {

    /** Set when purchases are switched off; the store's callbacks are then ignored. */
    public static boolean disabled = false;
    /** Remote config: warn when a second subscription is bought. */
    public static boolean showMultiSubWarning = false;

    /**
     * Only stored here, through setMessageListener.
     */
    public static MessageListener messageListener;
    /** Purchases the game asked for that may complete later, by store id. */
    public static final Map<String, PendingIAPInfo> pendingInfos = new HashMap<>();

    /**
     * Receives purchases that complete later (a pending payment that went through).
     */
    public interface PendingPurchases {
        /**
         * Receives one entry per completed sku, mapping it to the PendingIAPInfo that describes
         * what to grant.
         */
        void onPendingPurchases(DictionaryKeyValueTyped pendingPurchases);

        /** A pending purchase of sku completed; the game gets it with what it grants. */
        default void recordPending(String sku, String price, IAPPurchase purchase) {
            PendingIAPInfo info;
            // Every access to pendingInfos synchronizes on the map itself. Removing the entry
            // makes each recorded info be delivered at most once.
            synchronized (pendingInfos) {
                info = pendingInfos.remove(sku);
            }
            // With no recorded info, for example after the process restarted and the static map
            // started empty, a new info is built for the sku.
            if (info == null) info = new PendingIAPInfo(sku, true, null);
            info.purchase = purchase;
            // A null purchase is still delivered, with info.purchase left null.
            if (purchase != null) purchase.setPriceDetails(price, null);
            DictionaryKeyValueTyped<String, PendingIAPInfo> completed = new DictionaryKeyValueTyped<>();
            completed.put(sku, info);
            onPendingPurchases(completed);
        }

        /**
         * Asks the store again for the purchases it holds and delivers the pending ones that
         * have completed.
         */
        default void retry(Object sku, Object price, Object purchase) {
            IapImpl impl = IapImpl.getInstance();
            // Refreshes the store's purchases before the lookups below. The three arguments are
            // not read.
            impl.queryExistingPurchases();
            String stored = Storage.read("pendingPurchasesSku", "null");
            if (stored.equalsIgnoreCase("null")) return;
            // Entries are separated by "|" and the sku is the text before the first ":"; for
            // example, "gold:1|gems:2" checks gold and gems. The default "null" means nothing is
            // pending.
            for (String entry : stored.split("\\|")) {
                String pendingSku = entry.split(":")[0];
                IAPPurchase owned = impl.getPurchaseFor(pendingSku);
                // Only purchases in state 1 are removed from pending and delivered; the others
                // stay for the next retry.
                if (owned != null && owned.purchaseState == 1) {
                    impl.removePendingPurchase(pendingSku);
                    recordPending(pendingSku, impl.fetchPrice(pendingSku), owned);
                }
            }
        }
    }

    /** Connects to the store. */
    public static void init() {
        if (disabled) return;
        IapImpl.getInstance().startConnection();
    }

    /** The store is connected: pending purchases that completed meanwhile are delivered. */
    public static void onSetupFinished() {
        // Nothing happens until a listener has been set through setPendingPurchaseListener.
        final PendingPurchases pending = IapImpl.getInstance().getPendingPurchases();
        if (pending != null) pending.retry(null, null, null);
    }

    public static void onPurchaseUpdated(String sku, int purchaseState) {
        // Only logs the update and sends an analytics event; no purchase is granted here.
        Debug.log("IAP purchase updated: " + sku + " state " + purchaseState);
        DictionaryKeyValue<String, Object> params = new DictionaryKeyValue<>();
        params.put("productId", sku);
        params.put("purchaseState", purchaseState);
        AnalyticsManager.logEvent("ri_iap_purchase_updated", params, false);
    }

    /**
     * Buys the product: the store's purchase flow runs and the result comes back as a response
     * (101 purchased, 102 cancelled, 103 already owned, ...). With showResult the player is told
     * the outcome.
     */
    public static IAPPurchaseResponse purchase(String productId, boolean consumable, boolean showResult) {
        // Disabled purchases return code 105 with no purchase and no dialog.
        if (disabled) return new IAPPurchaseResponse(null, 105, null);
        IapImpl impl = IapImpl.getInstance();
        if (impl.billingClient == null) {
            showDialog(9999, "Failed", "Store not available, please try again later.", new String[]{"Ok"}, null, null);
            return new IAPPurchaseResponse(null, 105, null);
        }
        // The pending flag brackets the blocking purchase call. productId is passed both as the
        // product and as the second argument.
        IapUtil.setPurchasePending(true);
        int requestCode = IapUtil.register(productId);
        IAPPurchase purchase = impl.purchaseProduct(productId, productId, requestCode, showResult);
        IapUtil.setPurchasePending(false);
        // A non-null purchase always gives 101. Otherwise the impl's last result code is used, and
        // a 101 with no purchase becomes 105; for example, a null purchase with last code 102
        // returns 102.
        int code = purchase != null ? 101 : impl.getLastResultCode();
        if (purchase == null && code == 101) code = 105;
        return new IAPPurchaseResponse(purchase, code, null);
    }

    /** Buys a product whose grant is described by the info, so that a later completion still grants it. */
    public static IAPPurchaseResponse purchaseProduct(String productId, PendingIAPInfo info, boolean showResult) {
        synchronized (pendingInfos) {
            // Recorded before buying, replacing any earlier info for the same product, so a later
            // completion can find it.
            pendingInfos.put(productId, info);
        }
        IAPPurchaseResponse response = purchase(productId, info.consumable, showResult);
        // Removed only when the purchase came back at once; otherwise it stays for recordPending.
        if (response.purchase != null) {
            synchronized (pendingInfos) {
                pendingInfos.remove(productId);
            }
        }
        return response;
    }

    /** Uses up a consumable purchase so it can be bought again. */
    public static void consume(IAPPurchase purchase) {
        // A null purchase is ignored.
        if (purchase == null) return;
        IapImpl.getInstance().consumePurchase(purchase);
    }

    public static void consumePurchase(IAPPurchase purchase) {
        consume(purchase);
    }

    /** Confirms a purchase to the store (unconfirmed purchases are refunded). */
    public static void acknowledgePurchase(String purchaseToken) {
        IapImpl impl = IapImpl.getInstance();
        // Every cached purchase whose token matches and whose store object is a Billing Library
        // Purchase is acknowledged. A null token acknowledges nothing.
        Object[] skus = impl.purchaseCache.keys();
        for (Object sku : skus) {
            IAPPurchase purchase = impl.purchaseCache.get((String) sku);
            if (purchase != null && purchaseToken != null && purchaseToken.equals(purchase.purchaseToken)
                    && purchase.billingPurchase instanceof com.android.billingclient.api.Purchase) {
                impl.acknowledgePurchase((com.android.billingclient.api.Purchase) purchase.billingPurchase);
            }
        }
    }

    public static IAPProduct[] getProducts(String[] productIds) {
        // Returns null while the billing client has not been created.
        if (IapImpl.getInstance().billingClient == null) return null;
        return IapImpl.getInstance().getProducts(productIds);
    }

    /** Reads again which products the player owns (off the calling thread). */
    public static void refresh() {
        if (IapImpl.getInstance().billingClient == null) return;
        // Returns at once; each call starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IapImpl.getInstance().queryExistingPurchases();
            }
        }, "iap_refresh").start();
    }

    public static void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public static void setPendingPurchaseListener(PendingPurchases listener) {
        // The listener is held by IapImpl, where onSetupFinished reads it back.
        IapImpl.getInstance().setPendingPurchases(listener);
    }

    public static void showDialog(int id, String title, String message, String[] buttons, Object listener) {
        // Same as the six-argument form with a null payload.
        showDialog(id, title, message, buttons, listener, null);
    }

    /** Tells the player something about a purchase, in the game's dialog. */
    public static void showDialog(int id, String title, String message, String[] buttons, Object listener, Object payload) {
        DialogboxManager.showDialog(id, title, message, buttons, listener, payload);
    }
}
