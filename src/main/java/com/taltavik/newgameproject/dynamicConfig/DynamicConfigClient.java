/*
 * Receives dynamic in-app offers as the registered DynamicConfigManager listener and decides which
 * appear on the current view. Each product gets one DynamicIAPClient kept in clientsByProductId.
 * Clients that should be visible now join activeClients, and an impression or sticker-impression
 * event is sent as they join. Each renderClients call first refreshes activeClients against the
 * current view and then draws them, while canShowAt hands touches to them. reset2 rebuilds this
 * static state and installs a new instance as the listener.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class DynamicConfigClient extends DynamicConfigManager implements DynamicConfigManager.DynamicConfigListener  {

    /**
     * Clients visible on the current view; emptied whenever the view id changes or no view is
     * open.
     */
    public static ArrayList<DynamicIAPClient> activeClients = new ArrayList<>();
    /**
     * One client per product id; onProductUpdated reuses an entry found here instead of creating
     * another.
     */
    public static DictionaryKeyValue<String, DynamicIAPClient> clientsByProductId = new DictionaryKeyValue<>();
    public static String currentSpot2;
    public static ArrayList clientQueue;
    public static boolean checkingClients = false;
    public static boolean autoImpression;
    /**
     * View id the active list belongs to; -1 means none yet.
     */
    public static int currentViewId = -1;

    /**
     * Only a change of view id clears the list, so clients persist across calls on the same view.
     * Each remaining client is updated and removed through the iterator once its flagged product
     * reaches PURCHASED.
     */
    public static void refreshClients() {
        int currentViewID = GameManager.currentView != null ? GameManager.currentView.getStartId() : -1;
        if (currentViewID != -1) {
            if (currentViewId != currentViewID) {
                currentViewId = currentViewID;
                activeClients.clear();
            }

            currentSpot2 = getSpotName(currentViewID);
            // Clients are updated and pruned only while the view maps to a spot name.
            if (currentSpot2 != null && !activeClients.isEmpty()) {
                Iterator<DynamicIAPClient> iterator = activeClients.iterator();
                while (iterator.hasNext()) {
                    DynamicIAPClient dynamicClient = iterator.next();
                    dynamicClient.update();
                    if (dynamicClient.getProductWithFlag(true) != null
                            && dynamicClient.getProductWithFlag(true).state == DynamicIAPProduct.State.PURCHASED) {
                        iterator.remove();
                    }
                }
            }
        }else {
            // With no view open, the inherited spot fields are cleared along with the active list.
            currentSpotName = null;
            currentSpot = -1;

            activeClients.clear();
        }
    }

    /**
     * Consumes any owned purchase of "p1_maxupgrade" and then of every id from IAPManager. Each
     * consume sits in its own try, so one failure does not stop the rest.
     */
    public static void consumeProducts() {
        IAPProduct[] upgradeProducts = IAP.getProducts(new String[]{"p1_maxupgrade"});
        for (int i = 0; i < upgradeProducts.length; i++) {
            try {
                IAPProduct iAPProduct = upgradeProducts[i];
                if (iAPProduct != null && iAPProduct.purchase != null) {
                    IAP.consumePurchase(iAPProduct.purchase);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        IAPProduct[] products = IAP.getProducts(IAPManager.getIapIds());
        for (int i = 0; i < products.length; i++) {
            try {
                IAPProduct iAPProduct = products[i];
                if (iAPProduct != null && iAPProduct.purchase != null) {
                    IAP.consumePurchase(iAPProduct.purchase);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Installs the listener that receives onProductUpdated and the other callbacks. It also
     * replaces all the static collections, so any earlier clients are discarded.
     */
    public static void reset2() {
        clientQueue = new ArrayList();
        activeClients = new ArrayList<>();
        clientsByProductId = new DictionaryKeyValue<>();
        currentSpot2 = null;
        checkingClients = false;
        currentViewId = -1;
        DynamicConfigManager.setListener(new DynamicConfigClient());
    }

    /**
     * True when any active client's product is SHOWING with no pending purchase; an exception
     * during the scan is printed and yields false.
     */
    public static boolean hasShowingClient() {
        if(activeClients == null){
            return false;
        }
        try {
            for (int i = 0; i < activeClients.size(); i++) {
                if (activeClients.get(i).product != null && activeClients.get(i).product.pendingPurchase == null &&
                        activeClients.get(i).product.state == DynamicIAPProduct.State.SHOWING) {
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Tracks an IMPRESSION event carrying isAuto under "isAutoImpression", then stores the same
     * flag in autoImpression.
     */
    public static void sendImpression(boolean isAuto, DynamicIAPProduct dynamicIAPProduct){
        DictionaryKeyValue<String, Object> keyValues = new DictionaryKeyValue<>();
        keyValues.put("isAutoImpression", isAuto);
        dynamicIAPProduct.trackEvent(DynamicIAPProduct.EVENTS.IMPRESSION, dynamicIAPProduct.id, keyValues);
        autoImpression = isAuto;
    }

    public static void sendStickerImpression(DynamicIAPProduct dynamicIAPProduct){
        dynamicIAPProduct.trackSimpleEvent(DynamicIAPProduct.EVENTS.STICKER_IMPRESSION, dynamicIAPProduct.id);
    }


    /**
     * Returns true only when an active client takes the touch at x, y; hidden popups or any open
     * subview block it. checkingClients guards against re-entry: a nested call made while the loop
     * runs clears the flag and returns false.
     */
    public static boolean canShowAt(int x ,int y) {
        if(Game.hideDynamicPopups){
            return  false;
        }
        if(GameManager.currentView != null && GameManager.currentView.getSubViews().size() >= 1) {
            return  false;
        }
        if (!checkingClients){
            checkingClients = true;
            for (DynamicIAPClient dynamicClient : activeClients) {
                if (dynamicClient.onTouch(x, y)) {
                    checkingClients = false;
                    return true;
                }
            }
        }else {
            checkingClients = false;
            return false;
        }
        checkingClients = false;
        return false;
    }

    public static void renderClients(PolygonSpriteBatch polyBatch) {
        if(Game.hideDynamicPopups){
            return;
        }
        if(GameManager.currentView != null && GameManager.currentView.getSubViews().size() >= 1) {
            return;
        }
            // Refreshing first keeps the active list in step with view changes before anything is
            // drawn.
            refreshClients();
            if (!activeClients.isEmpty()) {
                // All minimized forms are drawn before any showing form, so expanded offers are
                // painted over the minimized ones.
                for (DynamicIAPClient activeClient : activeClients) {
                    activeClient.renderMinimized(polyBatch);
                }
                for (DynamicIAPClient activeClient : activeClients) {
                    activeClient.renderShowing(polyBatch);
                }
            }
    }

    @Override
    public boolean onPurchaseRequested(DynamicIAPProduct dynamicIAPProduct, IAPPurchase iAPPurchase) {
        return false;
    }


    /**
     * Handles three cases. A product already known reuses its client. An unknown product not from
     * Firebase gets a new client that is registered whether or not it matches. An unknown product
     * from Firebase is also registered, but becomes active only if its itemData "spot" list names
     * currentSpot2. In every case the client joins activeClients only when isStoredStateMatching
     * holds, with an automatic impression for SHOWING and a sticker impression otherwise.
     */
    @Override
    public void onProductUpdated(DynamicIAPProduct dynamicIAPProduct, boolean fromFirebase) {
        try {
            if (clientsByProductId.hasKey(dynamicIAPProduct.id)) {
                DynamicIAPClient dynamicIapClient = clientsByProductId.get(dynamicIAPProduct.id);
                if (dynamicIapClient.isStoredStateMatching()) {
                    if(dynamicIapClient.product.state == DynamicIAPProduct.State.SHOWING){
                        sendImpression(true,dynamicIAPProduct);
                    }
                    else {
                        sendStickerImpression(dynamicIAPProduct);
                    }
                    activeClients.add(dynamicIapClient);
                }
            } else if (fromFirebase == false && !clientsByProductId.hasKey(dynamicIAPProduct.id)) {
                DynamicIAPClient dynamicIAPClient = new DynamicIAPClient(dynamicIAPProduct);
                if (dynamicIAPClient.isStoredStateMatching()) {
                    if(dynamicIAPClient.product.state == DynamicIAPProduct.State.SHOWING){
                        sendImpression(true, dynamicIAPProduct);
                    }
                    else {
                        sendStickerImpression(dynamicIAPProduct);
                    }
                    activeClients.add(dynamicIAPClient);
                }
                clientsByProductId.put(dynamicIAPProduct.id, dynamicIAPClient);
            } else {
                DynamicIAPClient dynamicIAPClient = new DynamicIAPClient(dynamicIAPProduct);
                clientsByProductId.put(dynamicIAPProduct.id, dynamicIAPClient);
                if (dynamicIAPProduct.itemData != null && dynamicIAPProduct.itemData.get("spot") != null) {
                    String[] spots = ((String[]) dynamicIAPProduct.itemData.get("spot"));
                    for (int i1 = 0; i1 < spots.length; i1++) {
                        if (spots[i1].equals(currentSpot2)) {
                            if (dynamicIAPClient.isStoredStateMatching()) {
                                if (dynamicIAPClient.product.state == DynamicIAPProduct.State.SHOWING) {
                                    sendImpression(true, dynamicIAPProduct);
                                } else {
                                    sendStickerImpression(dynamicIAPProduct);
                                }
                                activeClients.add(dynamicIAPClient);
                            }
                            // The first spot equal to currentSpot2 decides the outcome, and later
                            // spots are not checked.
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onSpotChanged(String newSpot) {
    }

    /**
     * Shows a one-button dialog from a background thread once the splash view has ended, then
     * after a further delay.
     */
    public static void showDialogAfterSplash(final String title, final String message, final int delayMillis) {
        // Runs on its own thread so the one-second sleeps stay off the render loop; the dialog is
        // posted back to the libGDX application thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int splashWaitTime = 3 * 1000;
                // Polls once per second while the current view is named SplashView, for at most
                // 3000 polls; running out of polls returns without showing anything.
                while (GameManager.currentView != null && GameManager.currentView.name.equalsIgnoreCase("SplashView") && splashWaitTime > 0) {
                    splashWaitTime--;
                    Utility.sleepMillis(1000);
                }
                if (splashWaitTime <= 0) {
                    return;
                }
                // Waits a further delayMillis after the splash ends before posting the dialog.
                Utility.sleepMillis(delayMillis);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        PlatformService.showDialogNoExtra(10022, title, message, new String[]{"OK"});
                        return;
                    }
                });
            }
        }).start();
    }

    /**
     * Every client whose product id matches shows the error text in its reward dialog. The shared
     * isShowing flag is then cleared, promo animation indices are reset and the promo view is
     * dismissed. Device info is reset even when productWithFlag is null.
     */
    @Override
    public void onProductFailed(DynamicIAPProduct productWithFlag, String errorMsg) {
        if(productWithFlag!= null) {
            Object[] keys = clientsByProductId.keys();
            for (int i = 0; i < keys.length; i++) {
                DynamicIAPClient dynamicIAPClient = clientsByProductId.get((String) keys[i]);
                if(dynamicIAPClient.product.id.equals(productWithFlag.id)) {
                    dynamicIAPClient.showRewardDialog(errorMsg);
                    DynamicIAPClient.isShowing = false;
                    PromoAnimationManager.resetIndices();
                    PromoAdView.instance.dismiss();
                }
            }
        }
        PlatformService.resetDeviceInfo();
    }

    @Override
    public void onProductRemoved(DynamicIAPProduct product) {
        PlatformService.resetDeviceInfo();
    }

    @Override
    public void onIapPackReceived(JSONObject jsonObject) {

    }
}
