/*
 * Receives Google Play Billing purchase updates and handles each one on a single background
 * thread, so updates are processed one at a time in arrival order. startPurchase records the
 * product, payload and listener for the purchase the app started. Each update is matched against
 * that product. A match, a null list or a user cancel goes through handlePurchaseUpdate, which
 * builds one IAPPurchaseResponse and hands it to the listener once. Any other update goes through
 * handleBackgroundPurchases, which verifies and saves the purchases without notifying anyone. The
 * fields are shared between the caller's thread and the executor thread.
 */
package com.taltavik.riextensions.iap.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.IAPVerificationResponse;
import com.taltavik.riextensions.iap.IapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PurchaseUpdatesListener implements PurchasesUpdatedListener {

    /**
     * Product the current purchase flow is waiting for; reset stores "NA" here, and that value is
     * then used for matching.
     */
    public String productId = "";
    /**
     * Read only by isInProgress and passed to IapUtil.verifyPurchase as its third argument in
     * handlePurchaseUpdate.
     */
    public boolean inProgress;
    /**
     * Transaction number from startPurchase, attached to every IAPPurchase built by
     * createIAPPurchase, including background ones.
     */
    public String payload;
    /**
     * A single thread keeps updates in order and off the billing callback thread.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Last built result; the setXxxResponse helpers replace it rather than change it, except for
     * the state overwrite in the cached-purchase branch.
     */
    public IAPPurchaseResponse response;
    /**
     * Receives at most one response per startPurchase and is cleared to null after delivery.
     */
    public RealTimePurchaseResponseListener listener;


    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
        try {
            // All of the work runs inside this task, so the callback returns at once.
            Runnable runnable = () -> {
                try {
                    final List<Purchase> list = new ArrayList<>();
                    try {
                        // no purchase list delivered: look the current product up instead
                        if (purchases == null) {
                            // Takes the live purchase for the awaited product and treats it as a
                            // one-item foreground update.
                            final Purchase purchase = InAppBillingImpl.findPurchase(productId);
                            if (purchase != null) {
                                list.add(purchase);
                                handlePurchaseUpdate(billingResult, list);
                                return;
                            }
                            final Purchase cachePurchase = InAppBillingImpl.findCachedPurchase(productId);
                            // Taken only when the store reports ITEM_ALREADY_OWNED: the cached
                            // purchase is processed as owned and the listener gets the 103 state
                            // that setCancelledResponse uses.
                            if (cachePurchase != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                InAppBillingImpl.processOwnedPurchase(cachePurchase, true);
                                setCancelledResponse();
                                if (listener != null) {
                                    response.state = 103;
                                    listener.onPurchaseResponse(response);
                                    listener = null;
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // A failed lookup is only printed, and control falls through to the normal
                        // routing below.
                        e.printStackTrace();
                    }
                    // checkCurrentProduct is true for a null list, so a null list that found
                    // nothing above also lands in handlePurchaseUpdate.
                    if (checkCurrentProduct(purchases) || billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        handlePurchaseUpdate(billingResult, purchases);
                        return;
                    }
                    handleBackgroundPurchases(billingResult, purchases);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            };
            executor.execute(runnable);
        } catch (Exception ex) {
            this.setVerificationResponse(null);
            this.inProgress = false;
            this.productId = "NA";
            ex.printStackTrace();
        }
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public final boolean checkCurrentProduct(final List<Purchase> list) {
        // Compares only the first SKU of a single purchase; for example, [purchase with SKUs
        // ["gold"]] with productId "gold" gives true, while any list of two purchases gives false.
        return list == null || (list.size() == 1 && productId != null && list.get(0).getSkus().get(0).equals(productId));
    }

    /**
     * Ends the flow without touching listener or response, so a listener that is still set gets
     * the next foreground result.
     */
    public void reset() {
        productId = "NA";
        inProgress = false;
    }

    public final void setCancelledResponse() {
        response = new IAPPurchaseResponse(null, 103, null);
    }

    public final void setFailedResponse() {
        response = new IAPPurchaseResponse(null, 102, null);
    }

    public final void setVerificationResponse(final IAPVerificationResponse iapVerificationResponse) {
        response = new IAPPurchaseResponse(null, 105, iapVerificationResponse);
    }

    /**
     * Call this before launching the billing flow so that the update that follows is recognised as
     * the foreground purchase.
     */
    public void startPurchase(final RealTimePurchaseResponseListener listener, final String sku, final String transactionNumber) {
        this.inProgress = true;
        this.response = null;
        this.payload = transactionNumber;
        this.productId = sku;
        this.listener = listener;
    }

    public final void setPendingResponse() {
        response = new IAPPurchaseResponse(null, 106, null);
    }

    /**
     * Handles purchases that do not match the awaited product. Only PURCHASED items are stored. An
     * unacknowledged item must pass verification and processPurchase and have a known product
     * before it is saved. An acknowledged item is saved directly. The listener is never called
     * from here.
     */
    public final void handleBackgroundPurchases(final BillingResult billingResult, final List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        if (purchases != null) {
            InAppBillingImpl.log("purchase response received Response Code is :" + billingResult.getResponseCode());
            InAppBillingImpl.log("purchase response received for background purchases:" + purchases);
            switch (responseCode) {
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                case BillingClient.BillingResponseCode.OK:
                    if (purchases.size() > 0) {
                        for (int i = 0; i < purchases.size(); i++) {
                            final Purchase purchase = purchases.get(i);
                            String sku = purchase.getSkus().get(0);
                            IAPProduct iapProductList[] = InAppBillingImpl.getProducts(sku);
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                final IAPPurchase iapPurchase = InAppBillingImpl.createIAPPurchase(purchase, payload);
                                // The price is copied only when the first product that getProducts
                                // returns has exactly this SKU; otherwise no price is set.
                                final IAPProduct iapProduct = iapProductList.length > 0 && iapProductList[0].productId.equals(sku) ? iapProductList[0] : null;
                                if (iapProduct != null) {
                                    iapPurchase.setPriceDetails(iapProduct.price, iapProduct.currency);
                                }
                                if (!purchase.isAcknowledged()) {
                                    final IAPVerificationResponse verificationResponse = IapUtil.verifyPurchase(iapPurchase, iapPurchase.receipt, false);
                                    // A purchase that fails verification is skipped without saving
                                    // and without a response.
                                    if (!verificationResponse.verified) continue;
                                    boolean isValid = false;
                                    if (InAppBillingImpl.processPurchase(iapPurchase, purchase, false) && iapProduct != null) {
                                        iapProductList[0].purchase = iapPurchase;
                                        IapUtil.saveProduct(iapProduct);
                                        isValid = true;
                                    }
                                    InAppBillingImpl.log("Background purchase is verified :" + purchase.toString());
                                    if (!isValid) continue;
                                } else {
                                    InAppBillingImpl.log("Background purchase is already acknowledge :" + purchase.toString());
                                }
                                InAppBillingImpl.savePurchase(iapPurchase.id, iapPurchase);
                            }
                        }
                    }
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    // Only the stored response changes; nothing is delivered.
                    setFailedResponse();
                    break;
                default:
                    break;
            }
        }
        if(response!=null){
            InAppBillingImpl.log("background purchase response parsed :" + response.toString());
        }
    }

    /**
     * Builds the foreground response from the first purchase only. A success response with state
     * IapUtil.toPurchaseState(responseCode) is built only when the purchase is verified, processed
     * and its SKU equals productId. Every other outcome becomes a pending (106), failed (102),
     * cancelled (103) or verification (105) response.
     */
    public final void handlePurchaseUpdate(final BillingResult billingResult, final List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        {
            if (purchases != null) {
                InAppBillingImpl.log("purchase response received Response Code is :" + billingResult.getResponseCode());
                InAppBillingImpl.log("purchase response received :" + purchases);
                switch (responseCode) {
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    case BillingClient.BillingResponseCode.OK:
                        if (purchases.size() > 0) {
                            final Purchase purchase = purchases.get(0);
                            // For example, an OK result whose first purchase is PENDING leaves 106
                            // as the response, and that is what the listener receives.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                setPendingResponse();
                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                final IAPPurchase iapPurchase = InAppBillingImpl.createIAPPurchase(purchase, payload);
                                final IAPVerificationResponse verificationResponse = IapUtil.verifyPurchase(iapPurchase, iapPurchase.receipt, inProgress);
                                if (verificationResponse.verified) {
                                    if (InAppBillingImpl.processPurchase(iapPurchase, purchase, true)) {
                                        if (purchase.getSkus().get(0).equals(productId)) {
                                            InAppBillingImpl.log("purchase is verified :" + purchase);
                                            response = new IAPPurchaseResponse(iapPurchase, IapUtil.toPurchaseState(responseCode), verificationResponse);
                                        } else {
                                            setVerificationResponse(verificationResponse);
                                        }
                                    } else {
                                        setVerificationResponse(verificationResponse);
                                    }
                                } else {
                                    // Only an INVALID status triggers handleInvalidPurchase; other
                                    // failed statuses only produce the 105 response.
                                    if (verificationResponse.status.equals(IAPVerificationResponse.INVALID)) {
                                        InAppBillingImpl.handleInvalidPurchase(iapPurchase);
                                    }
                                    setVerificationResponse(verificationResponse);
                                }
                            } else {
                                setVerificationResponse(null);
                            }
                        } else {
                            // An empty list with ITEM_ALREADY_OWNED maps to 103; an empty list
                            // with OK maps to 105 with no verification data.
                            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                setCancelledResponse();
                            } else {
                                setVerificationResponse(null);
                            }
                        }
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        setFailedResponse();
                        break;
                    default:
                        setVerificationResponse(null);
                        break;
                }
            } else {
                //handle null cases
                if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    setFailedResponse();
                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    setCancelledResponse();
                } else {
                    setVerificationResponse(null);
                }
            }
        }
        // Clearing the listener makes sure a later update cannot deliver a second response for the
        // same purchase.
        if (listener != null) {
            listener.onPurchaseResponse(response);
            listener = null;
        }
        InAppBillingImpl.log("purchase response parsed :" + response.toString());
    }
}
