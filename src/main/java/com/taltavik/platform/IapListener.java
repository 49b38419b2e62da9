/*
 * Settles purchases that IAP reports as pending, through a single shared listener object.
 * registerListener must run once to install it. Each entry that carries purchase data gets its
 * rewards granted, is acknowledged, and is then consumed or recorded as owned in Storage under its
 * store id. Entries without data are instead resolved to a product key through
 * IAPManager.storeIdToProduct, and that product's purchase is applied again.
 */
package com.taltavik.platform;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.dynamicConfig.ConfirmationPopUp;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

public class IapListener implements IAP.PendingPurchases {
    public static IapListener instance;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static IapListener getInstance() {
        if (instance == null) {
            instance = new IapListener();
        }
        return instance;
    }

    static public void registerListener() {
        IAP.setPendingPurchaseListener(getInstance());
    }

    @Override
    public void onPendingPurchases(DictionaryKeyValueTyped pendingPurchases) {

        try {
            Object[] keys = pendingPurchases.keys();

            boolean sucess = false;
            for (int i = 0; i < keys.length; i++) {
                PendingIAPInfo p = (PendingIAPInfo) pendingPurchases.get((String) keys[i]);

                // Rewards are granted first, then the purchase is acknowledged, then a consumable
                // is consumed. A non-consumable is instead marked owned with the string "true"
                // under its store id.
                if (p.purchaseData != null && p.purchaseData.size() > 0) {

                    Game.onPendingPurchaseFound();
                    ConfirmationPopUp.fullFillPurchase(p.purchaseData, false, "pendingPurchase");
                    IAP.acknowledgePurchase(p.purchase.purchaseToken);
                    if (p.consumable) {
                        IAP.consume(p.purchase);
                    } else {
                        Storage.putString(p.storeId, "true");
                    }
                    sucess = true;

                } else {

                    // Requires IAPManager.initProductIds to have run. Store ids missing from the
                    // map are skipped without any message.
                    if (IAPManager.storeIdToProduct.getValue(p.storeId) != null) {

                        InformationCenter.getInformation((String) IAPManager.storeIdToProduct.getValue(p.storeId)).applyPurchase();

                    }
                }
                if (sucess) {
                    PlatformService.showAlert(PlatformService.hashStringKey(p.purchase.productId), "Success", "Your Purchase of " + p.purchase.productId + " is Complete, If Rewards are not received, re-purchase the same pack again to automatically get the rewards without paying");

                }
                System.out.println("Pending Purchase Complete ... " + p.storeId);

            }
        } catch (Exception e) {
            // Any exception stops the loop, so the entries after the failing one are left
            // unhandled in this call.
            e.printStackTrace();
        }
    }
}
