/*
 * Holds the static tables that translate between in-game product keys and app-store ids, and
 * starts purchases on background threads. initProductIds must run before anything reads productIds
 * or storeIdToProduct, because both stay null until then. buyPaymentItem looks up the store id for
 * a PaymentInformation, runs the blocking IAP.purchase off the calling thread and passes the
 * response code to PaymentManager. buyIap does the same for a raw store id and reports only
 * successes to a listener. Game.isIndiaBuild, read once at init time, decides which store ids some
 * products use.
 */
package com.taltavik.platform;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.IAPPurchaseListener;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.PaymentInformation;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;

public class IAPManager {
    /**
     * productIds maps product key to store id, for example "CashPack1" to "cash_pack_1".
     * storeIdToProduct maps the other way and holds far more entries, so a store id found there
     * need not be purchasable through buyPaymentItem.
     */
    public static DictionaryKeyValue productIds,storeIdToProduct;
    /** Same map as storeIdToProduct: product key by store id. */
    public static DictionaryKeyValue productKeys;


    /**
     * Returns the values of productIds (store ids, not product keys) in the order getKeys gives.
     * It throws NullPointerException if initProductIds has not run yet.
     */
    public static String[] getIapIds() {
        Object[] keys=productIds.getKeys();
        String[] idsToPass=new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // The cast holds because initProductIds only ever puts String values into this map.
            idsToPass[i]=(String) productIds.get(keys[i]);
            Debug.print("IAP=> getIapIds "+idsToPass[i] );
        }
        return idsToPass;
    }

    /**
     * Returns store ids, exactly as getIapIds does.
     */
    public static String[] getProductIds() {
        return getIapIds();
    }

    public static void initProductIds() {
        productIds = new DictionaryKeyValue();
        // Both fields point at one map object, so an entry put through either name is visible
        // through the other.
        productKeys = storeIdToProduct = new DictionaryKeyValue();



        // Only gold packs, cash packs and remove-ads get a forward entry, so only these keys
        // resolve in buyPaymentItem.
        productIds.put("GoldPack1", "goldpack1");
        productIds.put("GoldPack2", "goldpack2");
        productIds.put("GoldPack3", "goldpack3");
        productIds.put("GoldPack4", "goldpack4");
        productIds.put("GoldPack5", "goldpack5");
        productIds.put("CashPack1", "cash_pack_1");
        productIds.put("CashPack2", "cash_pack_2");
        productIds.put("CashPack3", "cash_pack_3");
        productIds.put("CashPack4", "cash_pack_4");
        productIds.put("CashPack5", "cash_pack_5");
        productIds.put("removeAds", "remove_ads");



        // On the India build the first two cash and gold packs and the daily packs use separate
        // store ids but keep the same product keys. For example, "cash_pack_1_india" resolves to
        // "CashPack1" there, while other builds resolve "cash_pack_1" to it.
        if (Game.isIndiaBuild) {
            storeIdToProduct.put("cash_pack_1_india", "CashPack1");
            storeIdToProduct.put("cash_pack_2_india", "CashPack2");
            storeIdToProduct.put("gold_pack_1_india", "GoldPack1");
            storeIdToProduct.put("gold_pack_2_india", "GoldPack2");
            storeIdToProduct.put("dailypackcash1_india", "dailyPackCash1");
            storeIdToProduct.put("dailypackgold1_india", "dailyPackGold1");
        } else {
            storeIdToProduct.put("cash_pack_1", "CashPack1");
            storeIdToProduct.put("cash_pack_2", "CashPack2");
            storeIdToProduct.put("goldpack1", "GoldPack1");
            storeIdToProduct.put("goldpack2", "GoldPack2");
            storeIdToProduct.put("dailypackcash1", "dailyPackCash1");
            storeIdToProduct.put("dailypackgold1", "dailyPackGold1");
        }

        storeIdToProduct.put("supplypack", "supplyPack");
        storeIdToProduct.put("cash_pack_3", "CashPack3");
        storeIdToProduct.put("cash_pack_4", "CashPack4");
        storeIdToProduct.put("cash_pack_5", "CashPack5");
        storeIdToProduct.put("cash_pack_7", "CashPack7");
        storeIdToProduct.put("goldpack3", "GoldPack3");
        storeIdToProduct.put("goldpack4", "GoldPack4");
        storeIdToProduct.put("goldpack5", "GoldPack5");
        storeIdToProduct.put("gold_pack_7", "GoldPack7");

        // Premium Items

        storeIdToProduct.put("double_jump", "doubleJump");
        storeIdToProduct.put("ninja_jump", "ninjaJump");
        storeIdToProduct.put("double_cash", "doubleCash");
        storeIdToProduct.put("double_damage", "doubleDamage");
        storeIdToProduct.put("remove_ads", "removeAds");

        // Gun Items

        storeIdToProduct.put("firegun", "fireGun");
        storeIdToProduct.put("grenadelauncher", "grenadeLauncher");
        storeIdToProduct.put("hammergun", "hammerGun");
        storeIdToProduct.put("hominggun", "homingGun");
        storeIdToProduct.put("lasergun", "laserGun");
        storeIdToProduct.put("machinegun5", "machineGun5");
        storeIdToProduct.put("rocketlauncher1", "rocketLauncher1");
        storeIdToProduct.put("shotgun5", "shotGun5");
        storeIdToProduct.put("weaponx", "weaponX");
        storeIdToProduct.put("widegun", "wideGun");
        storeIdToProduct.put("smg4", "smg4");
        storeIdToProduct.put("plasmagun", "plasmaGun");

        storeIdToProduct.put("bat","bat");
        storeIdToProduct.put("crowbar","crowbar");
        storeIdToProduct.put("karambit","karambit");
        storeIdToProduct.put("machete","machete");
        storeIdToProduct.put("sword","sword");



        // Different Packs

        storeIdToProduct.put("starterpack70", "pack70PercentOff");
        storeIdToProduct.put("starterpack70india", "pack70PercentOffIndia");
        storeIdToProduct.put("cashsupplypack", "cashComboPack");
        storeIdToProduct.put("goldsupplypack", "goldComboPack");
        storeIdToProduct.put("ultrapack", "ultraPackSticker");
        storeIdToProduct.put("killerpack", "killerPackSticker");
        storeIdToProduct.put("destructionpack", "destructionPack");
        storeIdToProduct.put("hunterpack", "hunterPack");

        storeIdToProduct.put("smallcashpack","smallPack");
        storeIdToProduct.put("smallgoldpack", "smallPack");
        storeIdToProduct.put("smallcashpack", "smallPack");
        storeIdToProduct.put("smallgoldpack", "smallPackGold");
        storeIdToProduct.put("supersaver", "superSaverPack");
        storeIdToProduct.put("supersaverindia", "superSaverPackIndia");
        storeIdToProduct.put("championspacks", "championsPacks");
        storeIdToProduct.put("hunterpackindia", "hunterPackIndia");
        storeIdToProduct.put("bigsaverpack", "bigSaverPack");
        storeIdToProduct.put("survivalpack", "survivalPack");
        storeIdToProduct.put("hammerpack", "hammerPack");

        storeIdToProduct.put("utility", "utility");
        storeIdToProduct.put("alien", "alien");

        storeIdToProduct.put("cashsupply", "cashSupply");
        storeIdToProduct.put("goldsupply", "goldSupply");

        storeIdToProduct.put("golddailydeals1", "goldDailyDeal1");
        storeIdToProduct.put("golddailydeals2", "goldDailyDeal2");

        storeIdToProduct.put("goldcashdailydeal", "goldCashDailyDeal1");

        storeIdToProduct.put("cashdailydeals1", "cashDailyDeal1");
        storeIdToProduct.put("cashdailydeals2", "cashDailyDeal2");

        storeIdToProduct.put("utilitydailydeal", "utilityDailyDeal1");

        storeIdToProduct.put("goldweeklydeals1", "weekGoldDeal");
        storeIdToProduct.put("goldcashweeklydeal", "weekGoldCashDeal");
        storeIdToProduct.put("cashweeklydeals1", "weekCashDeal");
        storeIdToProduct.put("utilityweeklydeal", "weekgoldUtilityDeal");
    }

    /**
     * A missing key defaults to "false". Boolean.parseBoolean returns true only for "true",
     * ignoring case, so any other stored text counts as not purchased.
     */
    public static boolean isRemoveAdsPurchased() {
        return Boolean.parseBoolean(Storage.getString("REMOVE_ADS", "false"));
    }

    public static void buyPaymentItem(final PaymentInformation paymentInfo, final String productId) {
        // make test condition true for testing
        if (Debug.testMode) {
            PaymentManager.onPurchaseResult(paymentInfo, 101);
            return;
        }

        // The store id comes from paymentInfo.productKey through productIds, so the key must be
        // one of the forward entries set in initProductIds.
        String productId1 =(String) IAPManager.productIds.getValue(paymentInfo.productKey);
        Debug.print("IAP request made : "+ productId1, (short) 1);
        try {
            (new Thread(new Runnable() {
                public void run() {
                    // IAP.purchase blocks, which is why it runs on a new thread. The result of
                    // InformationCenter.isUpgradeMaxed goes in the argument slot where buyIap
                    // passes its consumable flag.
                    IAPPurchaseResponse response = IAP.purchase(productId1, InformationCenter.isUpgradeMaxed(paymentInfo.productKey), true);
                    if (response == null) {
                        Debug.print("iapPurchase null ");
                    }
                    // The purchase is stored on paymentInfo before onPurchaseResult runs, so the
                    // result handler can read it. That handler runs on this worker thread, not on
                    // the caller's.
                    paymentInfo.setPurchase(response.purchase);
                    PlatformService.resetDeviceInfo();
                    PaymentManager.onPurchaseResult(paymentInfo, response.responseCode);
                }
            })).start();
            // Runs on the calling thread right after the worker starts, without waiting for it.
            // The matching resetDeviceInfo comes later, from the worker, once the store answers.
            PlatformService.setDeviceValue(GameManager.designWidth / 2, GameManager.screenHeight / 2);
        } catch (Exception e) {
            // Only failures to create or start the thread land here. Errors inside run() are not
            // caught by these handlers.
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        } catch (Throwable e4) {
            e4.printStackTrace();
        }
    }

    public static void purchase(String productId, IAPPurchaseListener listener, boolean consumable) {
        buyIap(productId, listener, consumable);
    }

    /**
     * On desktop the listener, if one is given, is told of success at once and no store call is
     * made. Elsewhere the purchase runs on a new thread, and every exception there is printed and
     * swallowed.
     */
    public static void buyIap(final String productId, final IAPPurchaseListener listener, final boolean consumable) {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (listener != null) {
                listener.onPurchaseComplete(productId);
                return;
            }
            return;
        }

        try {
            (new Thread(new Runnable() {
                public void run() {
                    try {
                        IAPPurchaseResponse response = IAP.purchase(productId, consumable, true);
                        IAPPurchase iapPurchase = response.purchase;
                        Debug.print(" IAPResponse = " + response.responseCode);

                        // The listener hears only about a purchase that came back non-null. Any
                        // other outcome only prints the response code, and no callback follows.
                        if (iapPurchase != null) {
                            if (consumable) {
                                // A consumable purchase is consumed before the listener is
                                // notified.
                                IAP.consume(iapPurchase);
                            }

                            // The listener must be non-null on this path. Otherwise the exception
                            // is caught below and resetDeviceInfo is skipped.
                            listener.onPurchaseComplete(productId);
                            PlatformService.resetDeviceInfo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            })).start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
