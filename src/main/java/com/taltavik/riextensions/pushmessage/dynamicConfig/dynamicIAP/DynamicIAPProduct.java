/*
 * Holds one dynamic offer's data and runs its purchase. DynamicIAPManager fills the public fields.
 * purchase and purchaseComboProduct go through purchaseProduct, which logs a CLICK, lets
 * DynamicConfigManager.listener take over, or else calls IAP.purchaseProduct on a worker thread
 * and then onPurchaseCompleted or a PURCHASE_FAILED event. Every event passes through sendEvent,
 * which adds the offer id, the display type and the current state.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.DynamicShopPallete;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.File;

/**
 * An offer of the dynamic IAP packs: the store product and its price, how it shows (a popup,
 * a scrolling banner, a combo of several products, or a pallete in the dynamic shop), its
 * skeletons and where they sit, its timer and chances, what the player gets for it, and where it
 * is in its life (showing, minimized, purchased). DynamicIAPManager makes the products from the
 * server's packs; the game draws them.
 */
public class DynamicIAPProduct {

    public enum State {SHOWING, MINIMIZED, PURCHASED}

    public enum DisplayType {POPUP, SCROLLING, COMBO, SHOP}

    public enum Type {IAP, VIRTUAL}

    public enum ActionType {PURCHASE, SHOP}

    public enum EVENTS {IMPRESSION, STICKER_IMPRESSION, DISMISS, CLICK, PURCHASE, PURCHASE_FAILED}

    /** The skeletons come with the game's asset bundles rather than as downloaded files. */
    public static boolean useAssetBundle;

    public String id;
    public String productId;
    public Type type = Type.IAP;
    public DisplayType displayType = DisplayType.POPUP;
    public boolean consumable;
    public String price = "";
    public String currency = "";
    public String priceSymbol = "";
    public String rewardMessage;
    public String initialState = "minimized";
    /**
     * Starts at MINIMIZED whatever initialState says; in this class only readProduct and
     * onPurchaseCompleted move it to PURCHASED.
     */
    public State state = State.MINIMIZED;
    /**
     * Set from storage by readProduct and by onPurchaseCompleted for non-combo offers;
     * onPurchaseCompleted does not write it to storage.
     */
    public boolean purchased;
    public boolean purchaseCompleted;
    public IAPPurchase pendingPurchase;
    /** Where the purchase was started from, kept with a pending purchase. */
    public DictionaryKeyValue purchaseSource;
    public int chances = 99;
    /**
     * Milliseconds until expiry as of the last updateTimeLeft; stays 0 while expireOnTime is 0.
     */
    public long timeLeft;
    /**
     * Milliseconds since the epoch, compared with System.currentTimeMillis; 0 means the offer does
     * not expire.
     */
    public long expireOnTime;

    /** "spot" (String[] of the spots it shows in) and "rewards" (item to amount). */
    public DictionaryKeyValue itemData = new DictionaryKeyValue();
    /** Stored values (key to value) the player must have for the offer to show. */
    public DictionaryKeyValue requiredStorageValues = new DictionaryKeyValue();
    /**
     * Keyed by slot key, which getComboProductKey finds from attachment names.
     */
    public DictionaryKeyValue<String, DynamicComboProduct> comboProducts = new DictionaryKeyValue<>();
    /**
     * Keyed "attach_" plus the entry's index in the pack; the values are SkeletonToAttachInfo.
     */
    public DictionaryKeyValue skeletonsToAttach = new DictionaryKeyValue();
    public DynamicShopPallete shopPallete;

    public File atlasFile;
    public File jsonFile;
    public File binaryFile;
    /** Id of the looping animation (the name hashed as the game hashes animation names). */
    public int animation;
    public float skeletonScale = 1;
    public float posX;
    public float posY;
    public float scrollTarget;
    public String priceBoneName = "price";
    public float priceScale = 1;
    public String timerBoneName = "timer";
    public float timerScale = 1;

    public File minimizedAtlasFile;
    public File minimizedJsonFile;
    public File minimizedBinaryFile;
    public File minimizedImageFile;
    public float minimizedScale = 1;
    public float minimizedSkeletonScale = 1;
    public String minimizedTimerBoneName;
    public float minimizedTimerScale = 1;
    /** Minimized position by game view id. */
    public DictionaryKeyValue minimizedPosX = new DictionaryKeyValue();
    public DictionaryKeyValue minimizedPosY = new DictionaryKeyValue();

    /** Time left until the offer expires, counted from now. */
    public void updateTimeLeft() {
        // Example: expireOnTime 60000 ms from now gives timeLeft 60000, and a past time gives 0,
        // not a negative value. With expireOnTime 0 timeLeft is left as it was.
        if (expireOnTime > 0) timeLeft = Math.max(0, expireOnTime - System.currentTimeMillis());
    }

    /** The combo slot a skeleton attachment name stands for (the name up to its first "_"). */
    public String getComboProductKey(String attachmentName) {
        if (attachmentName == null) return null;
        // An exact match is tried first, so slot keys that contain "_" themselves still resolve.
        if (comboProducts.containsKey(attachmentName)) return attachmentName;
        int cut = attachmentName.indexOf('_');
        // Example: with a slot "gems", "gems_2" gives "gems"; "_gems" has cut 0, is looked up
        // whole and gives null unless "_gems" is a key.
        String key = cut > 0 ? attachmentName.substring(0, cut) : attachmentName;
        return comboProducts.containsKey(key) ? key : null;
    }

    /** What the player gets for the product (item to amount): the offer's rewards. */
    public DictionaryKeyValue getRewardData(String productId) {
        // A new dictionary is made on each call, so the caller may change it without touching
        // itemData.
        DictionaryKeyValue<String, String> data = new DictionaryKeyValue<>();
        Object rewards = itemData.get("rewards");
        if (rewards instanceof DictionaryKeyValue) data.putAll((DictionaryKeyValue) rewards);
        return data;
    }

    /** The player tapped buy: the store purchase runs off the calling thread. */
    public void purchase(final boolean fromUser) {
        // Buys the offer's own productId with no combo slot.
        purchaseProduct(productId, null, fromUser);
    }

    public void purchaseComboProduct(String key) {
        DynamicComboProduct combo = comboProducts.get(key);
        // An unknown key does nothing and logs no event.
        if (combo == null) return;
        purchaseProduct(combo.productId, combo, true);
    }

    public final void purchaseProduct(final String storeId, final DynamicComboProduct combo, final boolean fromUser) {
        DictionaryKeyValue<String, Object> params = new DictionaryKeyValue<>();
        params.put("fromUser", fromUser);
        // CLICK is logged before the listener check, so it is counted even when the listener takes
        // over.
        sendEvent(EVENTS.CLICK, storeId, params);
        // A listener that returns true handles the purchase itself, and no store call is made.
        if (DynamicConfigManager.listener != null && DynamicConfigManager.listener.onPurchaseRequested(this, null)) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The consumable flag and the reward data travel with the purchase in
                // PendingIAPInfo; the response is read on this worker thread.
                IAPPurchaseResponse response = IAP.purchaseProduct(storeId, new PendingIAPInfo(storeId, consumable, getRewardData(storeId)), true);
                if (response.purchase != null) {
                    // The slot's stored flag is written before onPurchaseCompleted tells the
                    // listener, so the listener already sees the slot as bought.
                    if (combo != null) combo.markPurchased();
                    onPurchaseCompleted(response.purchase);
                } else {
                    DictionaryKeyValue<String, Object> failure = new DictionaryKeyValue<>();
                    // The store's response code goes into the PURCHASE_FAILED event; the offer's
                    // state and flags are left unchanged.
                    failure.put("responseCode", response.responseCode);
                    sendEvent(EVENTS.PURCHASE_FAILED, storeId, failure);
                }
            }
        }, "dynamic_iap_purchase").start();
    }

    /** The store confirmed the purchase. */
    public void onPurchaseCompleted(IAPPurchase purchase) {
        pendingPurchase = null;
        purchaseCompleted = true;
        // A combo offer stays open after one slot is bought; its slots keep their own purchase
        // flags in DynamicComboProduct.
        if (displayType != DisplayType.COMBO) {
            purchased = true;
            state = State.PURCHASED;
        }
        DictionaryKeyValue<String, Object> params = new DictionaryKeyValue<>();
        // "NA" stands in when there is no purchase object or no transaction id.
        params.put("transactionId", purchase == null || purchase.transactionId == null ? "NA" : purchase.transactionId);
        sendEvent(EVENTS.PURCHASE, productId, params);
        // When reached from purchaseProduct this runs on its worker thread, not posted to the
        // render thread like the manager's calls.
        if (DynamicConfigManager.listener != null) DynamicConfigManager.listener.onProductUpdated(this, false);
    }

    public void trackEvent(EVENTS event, String productId, DictionaryKeyValue values) {
        sendEvent(event, productId, values);
    }

    public void trackSimpleEvent(EVENTS event, String productId) {
        sendEvent(event, productId, null);
    }

    /** An analytics event about the offer ("dynamic_iap_" and the event's name). */
    public void sendEvent(EVENTS event, String productId, DictionaryKeyValue values) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        if (values != null) params.putAll(values);
        // Put after the caller's values, so these keys replace any with the same name.
        params.put("offer_id", id);
        params.put("product_id", productId == null ? "NA" : productId);
        params.put("display_type", displayType.name());
        params.put("state", state.name());
        Debug.log("<<DynamicIAP>> " + event + " " + productId);
        // Example: PURCHASE_FAILED is logged as "dynamic_iap_purchase_failed".
        AnalyticsManager.logEvent("dynamic_iap_" + event.name().toLowerCase(), params, false);
    }
}
