/*
 * Wraps the Google Play Billing client behind a blocking singleton API. Callers ask for prices,
 * products, purchases and consumes; each call starts an asynchronous billing request and then
 * polls a shared field once a second until the matching callback fills it. The instance registers
 * itself as the purchase listener, so onPurchasesUpdated fills purchaseCache and wakes
 * purchaseProduct through purchaseDone. startConnection must run first to create billingClient,
 * and setup and disconnect follow-up work runs on one static retry thread. Pending purchases are
 * kept in Storage under one key as "sku:millis" entries joined by "|", and they expire after
 * twelve hours.
 */
package com.taltavik.riextensions.iap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.appsflyer.AppsFlyerAnalytics;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IapImpl implements PurchasesUpdatedListener
{
    /**
     * 1000 * 60 * 60 * 12 = 43,200,000 ms, which is twelve hours. The long cast keeps the product
     * in long arithmetic.
     */
    public static final Long PENDING_EXPIRY_MS = 1000 * 60 * 60 * (long) 12;
    /**
     * Shared by the setup and disconnect callbacks, which do nothing while this thread is alive,
     * so only one follow-up runs at a time.
     */
    public static Thread retryThread = null;
    public static IapImpl instance = null;

    /**
     * The next getInstance call builds a fresh object with an empty cache and no billing client.
     */
    public static void clearInstance() {
        instance = null;
    }

    public static void log(String msg)
    {
        logIap(msg);
    }

    public static Thread setRetryThread(Thread retryThread) {
        IapImpl.retryThread = retryThread;
        return retryThread;
    }

    public static Thread getRetryThread() {
        return retryThread;
    }

    /**
     * Set by querySkuDetails before each async query and cleared by its callback; other queries
     * wait while it is true.
     */
    public boolean queryInProgress = false;

    /**
     * Reset by purchaseProduct and set true by onPurchasesUpdated; purchaseProduct spins on it
     * after launching the billing flow.
     */
    public boolean purchaseDone = false;
    /**
     * Raw billing response code from the last purchase update or consume, with -1 meaning none
     * yet; read through mapResponseCode.
     */
    public int responseCode = -1;
    public BillingClient billingClient=null;
    /**
     * -1 means the consume callback has not arrived; consumePurchase waits until it changes.
     */
    public int consumeResponseCode = -1;
    public Activity activity = null;
    /**
     * Keyed by SKU, so a later purchase of the same SKU replaces the earlier entry.
     */
    public DictionaryKeyValue<String, IAPPurchase> purchaseCache = new DictionaryKeyValue<>();
    public IAP.PendingPurchases pendingPurchases = null;

    public static void logIap(String msg)
    {
        Debug.log("IAP >> " + msg);
    }

    public static IapImpl getInstance() {
        if (instance == null) instance = new IapImpl();
        return instance;
    }

    /**
     * Passing this as the listener routes every purchase result to onPurchasesUpdated. The billing
     * client is built from the activity held in ExtensionManager.activityContext.
     */
    public void startConnection()
    {
        activity = (Activity)ExtensionManager.activityContext;
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.enablePendingPurchases();
        builder.setListener(this);
        this.billingClient = builder.build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull final BillingResult result) {
                // A live retry thread means a follow-up is already running, so a second callback
                // is ignored rather than queued.
                if (IAP.disabled) return;
                if (IapImpl.getRetryThread() != null && IapImpl.getRetryThread().isAlive()) return;

                try {
                    IapImpl.setRetryThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Purchases are queried and IAP.onSetupFinished is called whatever the
                            // code is; a failed setup is only logged here.
                            int code = result.getResponseCode();
                            log("onBillingSetupFinished: " + code + " " + result.getDebugMessage());

                            switch (code) {
                                case 0: {
                                    log("onBillingSetupFinished: Successful");
                                    break;
                                }
                                default:
                                    log("onBillingSetupFinished: Failed Retrying");
                                    break;
                            }

                            queryExistingPurchases();
                            IAP.onSetupFinished();
                        }
                    }));
                    IapImpl.getRetryThread().start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reconnects on the retry thread by calling startConnection with this same listener,
            // so the reconnect outcome comes back through the callbacks above.
            @Override
            public void onBillingServiceDisconnected() {
                try {
                    if (IAP.disabled) return;
                    if (IapImpl.getRetryThread() != null && IapImpl.getRetryThread().isAlive())
                        return;


                    final BillingClientStateListener self = this;
                    IapImpl.setRetryThread(new Thread(new Runnable()
                    {
                        @Override
                        public void run() {
                            log("onBillingServiceDisconnected: Retrying");

                            // endConnection nulls billingClient, so after it this retry does
                            // nothing.
                            if (IapImpl.getBillingClient(IapImpl.this) != null)
                                IapImpl.getBillingClient(IapImpl.this).startConnection(self);
                        }
                    }));

                    IapImpl.getRetryThread().start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs right after the connection request without waiting for setup, because it only
        // touches Storage.
        prunePendingPurchases();
    }

    /**
     * Prunes expired entries first, then looks for a non-expired entry whose SKU matches
     * case-insensitively. A malformed timestamp throws, and the catch turns that into false.
     */
    public final boolean hasPendingPurchase(String sku) {
        try {
            prunePendingPurchases();
            String pendingSkuWithTime = Storage.read("pendingPurchasesSku", "null");
            if(pendingSkuWithTime.equalsIgnoreCase("null")) return false;

            String[] individual = pendingSkuWithTime.split("\\|");

            for(String pendingSkuWithTimes : individual) {
                String[] pendingSkuAndTime = pendingSkuWithTimes.split(":");

                // Example: entry "gems:1000" matches "GEMS" while 1000 + 43,200,000 is greater
                // than the current time.
                if(pendingSkuAndTime.length > 1 && (Long.parseLong(pendingSkuAndTime[1]) + PENDING_EXPIRY_MS) > System.currentTimeMillis() && pendingSkuAndTime[0].equalsIgnoreCase(sku)) {
                    return true;
                }
            }
        } catch (Exception e) { }

        return false;
    }

    /**
     * Runs on the AnalyticsManager executor because getProducts blocks on a SKU query.
     * product.purchase comes from purchaseCache, so the purchase must already be processed.
     */
    public final void trackPurchaseAnalytics(final String sku) {
        AnalyticsManager.execute(new Runnable() {
            @Override
            public void run() {
                IAPProduct[] products = getProducts(new String[]{sku});

                if (products != null && products.length > 0) {
                    IAPProduct product = products[0];

                    double productPrice = Utility.parsePrice(product.price);

                    DictionaryKeyValue debugParams = new DictionaryKeyValue();
                    debugParams.put("productName", product.name);
                    debugParams.put("productId", product.productId);
                    debugParams.put("productQuantity", 1);
                    debugParams.put("productPrice", productPrice);
                    debugParams.put("productTransactionId", product.purchase.transactionId);

                    DictionaryKeyValue extras = new DictionaryKeyValue();
                    AnalyticsManager.logPaymentEvent(product.name, product.productId, 1, productPrice, product.currencyCode, product.purchase.transactionId, extras);
                }
            }
        });
    }

    /**
     * Nulling the client also stops a pending disconnect retry from reconnecting.
     */
    public void endConnection()
    {
        if (billingClient != null) billingClient.endConnection();
        billingClient = null;
    }

    /**
     * A null list is ignored. Each purchase in state 1 (PURCHASED) is acknowledged, and every
     * non-null purchase is cached by SKU.
     */
    public final void processPurchases(List<Purchase> purchases)
    {
        if (purchases == null)
            return;

        for (Purchase purchase : purchases)
        {
            IAPPurchase iapPurchase = null;

            if (purchase != null) {
                iapPurchase = new IAPPurchase(purchase.getOrderId(), purchase.getSku(), purchase.getPurchaseTime(), purchase.getPurchaseState(), purchase.getDeveloperPayload(), purchase.getPurchaseToken(), purchase.getOriginalJson(), purchase, purchase.getSignature(), purchase.getPackageName());

                if (purchase.getPurchaseState() == 1) {
                    acknowledgePurchase(purchase);
                }
            }

            if (iapPurchase != null)
                purchaseCache.put(purchase.getSku(), iapPurchase);
        }
    }






    //----------------  PURCHASING ----------------//
    public IAPPurchase purchaseProduct(String id, String description, int requestCode, boolean showResult)
    {
        try
        {
            // Both fields must be reset before the flow, or a result left from an earlier purchase
            // would end the wait at once.
            purchaseDone = false; responseCode = -1;

            DictionaryKeyValue<String, SkuDetails> skusWithSkuDetails = querySkuDetails(new String[]{id});

            if (skusWithSkuDetails.containsKey(id))
            {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(skusWithSkuDetails.get(id));
                BillingFlowParams flowParams = builder.build();

                billingClient.launchBillingFlow(activity, flowParams);

                // Only onPurchasesUpdated ends this wait.
                while (!purchaseDone)
                {
                    Utility.sleep(1000);
                }

                IAPPurchase purchase = getPurchaseFor(id);
                Purchase activePurchase = null;

                if (purchase != null && purchase.billingPurchase != null)
                    activePurchase = (Purchase) purchase.billingPurchase;
		
		int newPurchase = 1; //New Purchase By Default

                // result codes as returned by mapResponseCode
                switch (getLastResultCode())
                {
                    default:
                        IAP.showDialog(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example", new String[]{"Ok"}, null, null);
                        return null;

                    case 102:
                        IAP.showDialog(9999, "Failed", "Purchase cancelled.", new String[]{"Ok"}, null, null);
                        return null;

                    // An already-owned item with a cached purchase is treated as success with
                    // newPurchase 0. Without a cached purchase, control falls through into case
                    // 101, which then fails because activePurchase is null.
                    case 103: //Old Purchase
			if(activePurchase != null)
			{
			    newPurchase = 0;
			    break;
			}
                    case 101:
                        if(activePurchase == null) {
                            IAP.showDialog(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example", new String[]{"Ok"}, null, null);
                            return null;
                        }

                        // Purchase state 1 is PURCHASED and 2 is PENDING. A pending purchase is
                        // recorded in Storage so its later update goes to pendingPurchases instead
                        // of this flow.
                        switch (activePurchase.getPurchaseState())
                        {
                            case 1:
                                break;
                            case 2:
                                addPendingPurchase(activePurchase.getSku());

                                IAP.showDialog(9999, "Pending", "Purchase pending. Waiting for verification.", new String[]{"Ok"}, null,null);
                                return null;
                            default:
                                IAP.showDialog(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example", new String[]{"Ok"}, null, null);
                                return null;
                        }

                        break; //User can use the content now
                }

                if(activePurchase != null) {
                    try {
                        AppsFlyerAnalytics.trackPurchase(activePurchase.getSku(), activePurchase.getSignature(), activePurchase.getOriginalJson());
                    }
                    catch (Exception e) { }
                }

                // The cached purchase must match the product id that IapUtil maps requestCode to;
                // otherwise the result is reported as failed and responseCode goes back to -1.
                if (IapUtil.matches(purchase, IapUtil.productIdOf(requestCode)))
                {
                    if(newPurchase == 0) { //Old Purchase
                        IapUtil.setPurchasePending(false);
                        if(showResult) IAP.showDialog(9999, "Success", "You have already purchased this item.", new String[]{"Ok"}, null, null);
                    } else {
                        if(showResult) IAP.showDialog(9999, "Success", "Purchase Successful, Thank you!", new String[]{"Ok"}, null, null);
                    }
                    return purchase;
                }
                else
                {
                    IAP.showDialog(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example", new String[]{"Ok"}, null, null);
                    responseCode = -1;
                    return null;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Utility.logException("IAP->purchaseProduct", ex);
        }

        return null;
    }

    /**
     * Returns the store's formatted price string, or null when the SKU has no details.
     */
    public final String fetchPrice(String skuId)
    {
        String price = null;
        DictionaryKeyValue<String, SkuDetails> skusWithSkuDetails = querySkuDetails(new String[]{skuId});
        SkuDetails productDetails = skusWithSkuDetails.get(skuId);

        if (productDetails != null)
            price = productDetails.getPrice();

        return price;
    }

    public IAP.PendingPurchases getPendingPurchases() {
        return pendingPurchases;
    }

    /**
     * The result has the same length and order as the input, and a slot stays null when the store
     * returned no details for that SKU.
     */
    public IAPProduct[] getProducts(String[] sku)
    {
        DictionaryKeyValue<String, SkuDetails> skusWithSkuDetails = querySkuDetails(sku);
        IAPProduct[] products = new IAPProduct[sku.length];

        for (int i = 0; i < sku.length; i++)
        {
            SkuDetails productDetails = skusWithSkuDetails.get(sku[i]);

            if (productDetails != null)
            {
                logIap("product iad: " + productDetails.toString());

                String id = productDetails.getSku();
                String title = productDetails.getTitle();
                String type = productDetails.getType();
                String desc = productDetails.getDescription();
                String price = productDetails.getPrice();
                // Holds the introductory price cycle count, which is passed as the product's last
                // constructor argument.
                int responseCode = productDetails.getIntroductoryPriceCycles();
                IAPPurchase purchaseProduct = getPurchaseFor(sku[i]);

                products[i] = new IAPProduct(price, id, desc, title, type, purchaseProduct, responseCode);
            }
        }

        return products;
    }

    public final IAPPurchase getPurchaseFor(String skuId)
    {
        return purchaseCache.getOrDefault(skuId, null);
    }

    /**
     * Synchronous query of owned in-app items. The cache is cleared only after a non-null result,
     * so items no longer owned, such as consumed ones, drop out. Exceptions, including one from a
     * null billingClient, are only logged.
     */
    public final void queryExistingPurchases()
    {
        try
        {
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");

            if (purchasesResult != null)
            {
                List<Purchase> purchaseList = purchasesResult.getPurchasesList();
                resetPurchaseCache();

                processPurchases(purchaseList);
            }
        }
        catch (Exception e)
        {
            Debug.log("Exception at getPurchaseInfo: "+ e.getMessage());
        }
    }

    public int getLastResultCode()
    {
        return mapResponseCode(responseCode);
    }

    /**
     * Waits for any earlier query, then marks one in progress and polls once a second until the
     * callback clears the flag, so it returns at the first poll after the response. The flag is
     * cleared only when the callback receives a non-null list.
     */
    public final DictionaryKeyValue<String,SkuDetails> querySkuDetails(String[] sku)
    {
        while (queryInProgress){Utility.sleep(1000);} // wait
        final DictionaryKeyValue<String,SkuDetails> skuDetailsMap = new DictionaryKeyValue<>();
        final List<String> skuList = new ArrayList<>(Arrays.asList(sku));

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType("inapp");

        queryInProgress = true;
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (list != null) {
                    for (SkuDetails skuDetails : list) {
                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    }
                    IapImpl.setQueryInProgress(IapImpl.this, false);
                }
            }
        });

        while (queryInProgress){Utility.sleep(1000);}

        return skuDetailsMap;
    }

    // Maps billing response codes to IAP result codes
    public int mapResponseCode(int responseCode)
    {
        switch (responseCode) {
            case 0:
                return 101;
            case 1:
                return 102;
            case 7:
                return 103;
            case 8:
                return 104;
            default:
                return 105;
        }
    }

    /**
     * Only purchases in state PURCHASED that are not yet acknowledged are sent. The response is
     * ignored, and any exception is swallowed.
     */
    public final void acknowledgePurchase(Purchase purchase) {
        try {
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {}
            };

            if (purchase.getPurchaseState() == 1  && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());

                AcknowledgePurchaseParams acknowledgePurchaseParams =  builder.build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        } catch (Exception ignored) { }
    }

    /**
     * Appends a "sku:millis" entry, or starts the list when the stored value is the "null"
     * sentinel.
     */
    public final void addPendingPurchase(String skuId) {
        String newSkuString;

        String pendingSkuWithTime = Storage.read("pendingPurchasesSku", "null");

        if(!pendingSkuWithTime.equalsIgnoreCase("null")) {
            String[] individual = pendingSkuWithTime.split("\\|");

            if(!Arrays.asList(individual).contains(skuId)) {
                newSkuString = pendingSkuWithTime + ("|" + skuId + ":" + System.currentTimeMillis());
            } else {
                newSkuString = pendingSkuWithTime;
            }
        } else {
            newSkuString = skuId + ":" + System.currentTimeMillis();
        }

        Storage.save("pendingPurchasesSku", newSkuString);
    }

    /**
     * Rebuilds the list without entries whose SKU matches case-insensitively, and writes "null"
     * when none remain. Example: removing "a" from "a:1|b:2" builds "b:2|", which is saved as
     * "b:2".
     */
    public final void removePendingPurchase(String skuId) {
        try {
            String pendingSkuWithTime = Storage.read("pendingPurchasesSku", "null");

            StringBuilder purchaseIdsString = new StringBuilder();

            if(!pendingSkuWithTime.equalsIgnoreCase("null")) {
                String[] pendingSkus = pendingSkuWithTime.split("\\|");

                for (String pendingSkuWithTimes : pendingSkus) {
                    String pendingSku = pendingSkuWithTimes.split(":")[0];

                    if (!pendingSku.equalsIgnoreCase(skuId)) {
                        purchaseIdsString.append(pendingSkuWithTimes).append("|");
                    }
                }

                String savedString = purchaseIdsString.toString();
                Storage.save("pendingPurchasesSku", savedString.isEmpty() ? "null" : savedString.substring(0, savedString.length() - 1));
            }
        } catch (Exception e) { }
    }

    /**
     * Keeps only well-formed entries whose timestamp plus twelve hours is still in the future,
     * then drops the trailing "|". Example: with now = 50,000,000, "x:10000000" is kept and
     * "y:1000" is dropped.
     */
    public final void prunePendingPurchases() {
        try {
            String pendingSkuWithTime = Storage.read("pendingPurchasesSku", "null");

            StringBuilder purchaseIdsString = new StringBuilder();

            if(!pendingSkuWithTime.equalsIgnoreCase("null")) {
                String[] pendingSkus = pendingSkuWithTime.split("\\|");

                for(String pendingSkuWithTimes : pendingSkus) {
                    String[] pendingSkuAndTime = pendingSkuWithTimes.split(":");
                    if(pendingSkuAndTime.length > 1 && (Long.parseLong(pendingSkuAndTime[1]) + PENDING_EXPIRY_MS) > System.currentTimeMillis()) {
                        purchaseIdsString.append(pendingSkuWithTimes).append("|");
                    }
                }

                String savedString = purchaseIdsString.toString();
                Storage.save("pendingPurchasesSku", savedString.substring(0, savedString.length() - 1));
            }
        } catch (Exception e) { }
    }

    /**
     * Clears the existing map in place when there is one, so a caller holding it sees the change.
     */
    public final void resetPurchaseCache() {

        if (purchaseCache != null)
            purchaseCache.clear();
        else
            purchaseCache = new DictionaryKeyValue<>();
    }

    /**
     * responseCode starts at 105, and the consume callback overwrites it with the real billing
     * code. The callback also requeries purchases, so the consumed item leaves the cache. An
     * exception returns mapResponseCode(6), which is 105.
     */
    public int consumePurchase(final IAPPurchase purchase)
    {
        responseCode = 105;
        consumeResponseCode = -1;

        try {
            ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
            consumeParams.setPurchaseToken(purchase.purchaseToken);

            ConsumeParams consumeParams2 = consumeParams.build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    queryExistingPurchases();

                    int rsp = billingResult.getResponseCode();
                    IapImpl.setResponseCode(IapImpl.this, rsp);
                    IapImpl.setConsumeResponseCode(IapImpl.this, rsp);

                    if (billingResult.getResponseCode() == 0)
                    {
                        log("Successfully consumed purchase: " + purchase);
                    }
                    else
                    {
                        log("Error consuming consuming purchase " + purchase);
                    }
                }
            };

            billingClient.consumeAsync(consumeParams2, listener);

            while (consumeResponseCode == -1) Utility.sleep(1000);

            return mapResponseCode(responseCode);
        } catch (Exception e) {
            e.printStackTrace();
            Utility.logException("IAP->consume", e);
        }
        return mapResponseCode(6);
    }

    /**
     * A null argument is ignored, so an installed handler cannot be cleared through this method.
     */
    public void setPendingPurchases(IAP.PendingPurchases pendingPurchases) {
        if (pendingPurchases != null)
            this.pendingPurchases = pendingPurchases;
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        try {
            responseCode = billingResult.getResponseCode();
            processPurchases(purchases);

            Purchase purchase = null;
            if (purchases != null && purchases.size() > 0) {
                purchase = purchases.get(0);
            }

            int responseCode = this.responseCode;

            if (purchase != null) {
                final String sku = purchase.getSku();

                // A purchase already recorded as pending goes to pendingPurchases instead of the
                // purchase flow, and purchaseDone is left unchanged on this branch.
                if(hasPendingPurchase(sku)) {
                    if(pendingPurchases != null && purchase.getPurchaseState() == 1) {
                        // Runs on its own thread because getPrice blocks while it queries SKU
                        // details.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                pendingPurchases.recordPending(sku, IapImpl.getPrice(IapImpl.this, sku), getPurchaseOf(IapImpl.this, sku));
                            }
                        }).start();
                    }

                    // A pending record is removed only once the purchase reaches state 1; while
                    // still pending it stays until it expires.
                    if(purchase.getPurchaseState() == 1) removePendingPurchase(sku);
                } else {
                    purchaseDone = true;
                    IAP.onPurchaseUpdated(purchase.getSku(), purchase.getPurchaseState());
                    trackPurchaseAnalytics(sku);
                }
            } else {
                // With no purchase in the update, as when the user cancels or an error occurs, the
                // flow still ends so purchaseProduct stops waiting. Code 6 (ERROR) also asks
                // pendingPurchases to retry.
                purchaseDone = true;

                if(pendingPurchases != null && responseCode == 6) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            pendingPurchases.retry(null, null, null);
                        }
                    }).start();
                }
            }
        } catch (Exception e) {
            // Wakes purchaseProduct even when processing fails, so its wait ends.
            purchaseDone = true;
            logIap("onPurchasesUpdated: " + e);
            e.printStackTrace();
        }
    }

    /**
     * These static helpers give the anonymous callback classes access to this instance's methods
     * and fields.
     */
    public static void queryExistingPurchasesOf(IapImpl p) {
        p.queryExistingPurchases();
    }

    public static String getPrice(IapImpl p, String sku) {
        return p.fetchPrice(sku);
    }

    public static IAPPurchase getPurchaseOf(IapImpl p, String sku) {
        return p.getPurchaseFor(sku);
    }

    public static IAP.PendingPurchases getPendingPurchasesOf(IapImpl p) {
        return p.pendingPurchases;
    }

    public static BillingClient getBillingClient(IapImpl p){
        return p.billingClient;
    }
    public static boolean setQueryInProgress(IapImpl p,boolean b){
        return p.queryInProgress =b;
    }
    public static int setResponseCode(IapImpl p,int r){
        return p.responseCode=r;
    }
    public static int setConsumeResponseCode(IapImpl p,int r){
        return p.consumeResponseCode = r;
    }


}
