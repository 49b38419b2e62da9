/*
 * Routes each PaymentInformation to the store or the wallet and reports the result through
 * notifyListener, which also lets ShopManagerV2 make a parked purchase after any successful
 * payment. The only shared state is pendingStorePayment: it is set when a store payment starts and
 * cleared when its answer is handled on the game thread, or by reset.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;

/**
 * Takes payments: in-game currency is spent from the wallet at once, real money goes through
 * IAPManager to the store's billing, whose answer comes back on another thread. Either way the
 * payment's listener hears the result (101 paid, 103 already owned, anything else not paid),
 * and a store payment that isn't paid gets the game's own message. Only one store payment is
 * under way at a time.
 */
public class PaymentManager {
    public static final int PAID = 101;
    public static final int ALREADY_OWNED = 103;
    public static final int NOT_PAID = 105;

    /**
     * Blocks a second store payment until onPurchaseResult handles the first; if the store never
     * answers, only reset clears it.
     */
    public static PaymentInformation pendingStorePayment;

    public static void process(PaymentInformation payment) {
        // Finishing a build is always paid in game currency; real money buys items only.
        if (payment.consumeType == 2 && payment.paymentType != 4) {
            if (pendingStorePayment != null) {
                PlatformService.showMessage("Purchase in progress", "Please wait for the current purchase to finish.");
                return;
            }
            pendingStorePayment = payment;
            // The store's product id is looked up in IAPManager's table by the item id.
            IAPManager.buyPaymentItem(payment, (String) IAPManager.productIds.getValue(payment.productKey));
            return;
        }
        // Finishing a build that is priced in real money is charged in currency 0 instead.
        int currency = payment.consumeType == 2 ? 0 : payment.consumeType;
        // e.g. a price of 12.5 charges 13; canAfford and spend both use the rounded amount.
        int cost = (int) Math.ceil(payment.price);
        if (PlayerWallet.canAfford(cost, currency)) {
            PlayerWallet.spend(cost, currency);
            notifyListener(payment, PAID);
        } else {
            notifyListener(payment, NOT_PAID);
            // The dialog shows the price before rounding.
            ShopManagerV2.showNotEnoughCurrency(currency, payment.price);
        }
    }

    /**
     * The store's answer to a payment. It arrives on the billing thread, so the game hears it on
     * its own thread.
     */
    public static void onPurchaseResult(final PaymentInformation payment, final int responseCode) {
        Debug.print("IAP response " + responseCode + " for " + payment.itemId);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Only the payment being waited for is cleared, so a late answer for another
                // payment leaves the current one in place.
                if (pendingStorePayment == payment) {
                    pendingStorePayment = null;
                }
                // Already owned counts as success, so it shows no failure message.
                if (responseCode != PAID && responseCode != ALREADY_OWNED) {
                    PlatformService.showMessage("Purchase failed", "The purchase was not completed. You have not been charged.");
                }
                notifyListener(payment, responseCode);
            }
        });
    }

    /**
     * Tells the payment's listener; a payment that went through may complete the purchase the
     * shop has parked.
     */
    public static void notifyListener(PaymentInformation payment, int responseCode) {
        if (payment.listener != null) {
            payment.listener.onPaymentEvent(payment, responseCode);
        }
        // This runs after the listener, so whatever the listener gave or spent is already in the
        // wallet when the parked purchase checks it.
        if (responseCode == PAID || responseCode == ALREADY_OWNED) {
            ShopManagerV2.processPendingItem();
        }
    }

    public static void reset() {
        pendingStorePayment = null;
    }
}
