/*
 * Shows the shop's confirmation and shortage dialogs and holds one parked purchase in static
 * fields. purchaseItem only asks the player; the purchase itself is made later through
 * onPurchaseResult or the store flow. The parked purchase is set by a view and made by
 * processPendingItem after PaymentManager reports a successful payment. It is cleared when it is
 * made, when a purchase dialog is dismissed, or by clearPendingItem. It is made only while the
 * view that parked it is current.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

/**
 * The shop's dialogs and hand-offs. A purchase with game currency is confirmed in dialog 2007
 * (cash) or 2008 (gold), whose choice comes back to the gameplay view, which calls
 * onPurchaseResult. A real-money purchase is confirmed in the purchase dialog
 * (Constants.PURCHASE_DIALOG_ID), which GameManager handles in any view, calling
 * onDialogDismissed when it is declined. When the wallet is short, dialog 2006 offers the shop;
 * GameManager hands that choice to handleSelection. A view can also park a purchase
 * (setPendingItem) to be made as soon as a payment has filled the wallet.
 */
public class ShopManagerV2 {
    public static final int DIALOG_NOT_ENOUGH_CURRENCY = 2006;
    public static final int DIALOG_BUY_WITH_CASH = 2007;
    public static final int DIALOG_BUY_WITH_GOLD = 2008;
    /**
     * The shop view that the not-enough-currency dialog leads to.
     */
    public static final int SHOP_VIEW_ID = 517;

    /**
     * Only one purchase can be parked at a time; a new setPendingItem replaces the old one.
     */
    public static String pendingItem;
    public static int pendingPrice;
    public static PendingItemListener pendingListener;
    public static GameView pendingView;

    public static String getCurrencyName(int currencyType) {
        // 0 is gold, 1 is cash and any other value is money, following consumeType.
        return currencyType == 0 ? "gold" : currencyType == 1 ? "cash" : "money";
    }

    /**
     * Asks the player to confirm buying the item's slot with the given currency.
     */
    public static void purchaseItem(String itemId, int slot, int consumeType) {
        String title = InformationCenter.getTitle(itemId);
        // The same getPrice that canPay uses, so the dialog shows the price the player is checked
        // against.
        float price = InformationCenter.getPrice(itemId, slot, consumeType);
        String priceText = InformationCenter.trimTrailingZeros("" + price);
        if (consumeType == 2) {
            // The item id goes with the dialog as its argument, so the answer can name what to
            // buy.
            PlatformService.showDialogView(Constants.PURCHASE_DIALOG_ID, "Buy " + title,
                    "Buy " + title + " for " + InformationCenter.getCurrencySymbol(itemId) + priceText + "?", new String[]{"Buy", "No"}, new String[]{itemId});
        } else {
            PlatformService.showDialogView(consumeType == 1 ? DIALOG_BUY_WITH_CASH : DIALOG_BUY_WITH_GOLD, "Buy " + title,
                    "Buy " + title + " for " + priceText + " " + getCurrencyName(consumeType) + "?", new String[]{"Yes", "No"}, new String[]{itemId});
        }
    }

    /**
     * The player confirmed a purchase: it is made at once, without a build time.
     */
    public static void onPurchaseResult(String itemId, int slot, int consumeType) {
        // Passes messageType 1, one of the values PaymentInformation marks as delivered at once.
        InformationCenter.purchase(itemId, slot, consumeType, 1);
    }

    public static void showNotEnoughCurrency(int currencyType, float price) {
        String currency = getCurrencyName(currencyType);
        PlatformService.showDialogView(DIALOG_NOT_ENOUGH_CURRENCY, "Not enough " + currency,
                "You need " + InformationCenter.trimTrailingZeros("" + price) + " " + currency + ". Get more in the shop?",
                new String[]{"Shop", "No"}, new String[]{"notEnoughCurrency"});
    }

    /**
     * The player chose the shop in dialog 2006. Gameplay gets the choice itself, so that leaving
     * the level is confirmed (or the pause screen leaves); any other view goes to the shop.
     */
    public static void handleSelection(int dialogId, String[] choice) {
        GameView view = GameManager.currentView;
        if (view instanceof ViewGameplay) {
            // The view gets button index 0 together with the dialog's arguments.
            view.onCommandArgs(dialogId, 0, choice);
        } else {
            Game.changeView(SHOP_VIEW_ID);
        }
    }

    /**
     * A purchase dialog was closed without buying: the purchase parked for after it is dropped.
     */
    public static void onDialogDismissed() {
        clearPendingItem();
    }

    /**
     * Parks a purchase of the given cash price, made (and the listener told) once a payment has
     * put enough cash in the wallet while the same view is showing.
     */
    public static void setPendingItem(String itemName, int price, PendingItemListener listener) {
        pendingItem = itemName;
        pendingPrice = price;
        pendingListener = listener;
        // Remembers the view now showing; the purchase is made only while this same view is
        // current.
        pendingView = GameManager.currentView;
    }

    /**
     * Opens the current view's shop at the given section for the player to get what a purchase of
     * the given price needs. A view without a shop of its own tells the player the funds are
     * short.
     */
    public static void openShop(int section, int price) {
        // e.g. section 2 and price 500 send "shop2_500" to the view's buyItem.
        GameManager.currentView.buyItem("shop" + section + "_" + price);
    }

    public static void processPendingItem() {
        // Nothing is parked, or the player has left the view that parked it, so the purchase keeps
        // waiting.
        if (pendingItem == null || GameManager.currentView != pendingView) {
            return;
        }
        // Currency 1 is cash; if the payment still does not cover the price, the purchase stays
        // parked for the next one.
        if (PlayerWallet.canAfford(pendingPrice, 1)) {
            // The item and listener are taken before clearing because clearPendingItem nulls them,
            // and clearing comes before the callback so a listener that parks a new purchase does
            // not have it wiped.
            String item = pendingItem;
            PendingItemListener listener = pendingListener;
            PlayerWallet.spend(pendingPrice, 1);
            clearPendingItem();
            listener.onPendingItem(item);
        }
    }

    public static void clearPendingItem() {
        pendingItem = null;
        pendingPrice = 0;
        pendingListener = null;
        pendingView = null;
    }
}
