/*
 * Unit tests of buying in the shop without the game running: the SHOP JSON is parsed into
 * InformationCenter, and purchases go through ShopManagerV2.onPurchaseResult, which takes the
 * price from PlayerWallet and raises the item's level or owned count. Availability is checked as
 * the numeric codes InformationCenter.getAvailability returns. loadShop gives Storage a fresh
 * preferences file and reloads the profile, the wallet and the ranks around the catalogue;
 * resetStatics clears everything again, so no test sees another's purchases.
 */
package com.taltavik.newgameproject.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Spending from the wallet in the shop, and which items can be bought when. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /** Prices are [gold, cash, real money]; "rifles" have a level per slot. */
    private static final String SHOP = "{"
            + "\"rifles\": {"
            + "  \"rifle\": {\"title\": \"Rifle\", \"price\": [0, 100, 0], \"ItemInfo\": {\"slots\": ["
            + "    {\"price\": [0, 100, 0]}, {\"price\": [0, 250, 0]}, {\"price\": [0, 400, 0]}]}},"
            + "  \"rankRifle\": {\"price\": [0, 50, 0], \"requiredRank\": 3},"
            + "  \"giftRifle\": {\"price\": [0, 50, 0], \"requiredRank\": 9}},"
            + "\"Character\": {\"hero\": {\"price\": [5, 0, 0]}},"
            + "\"consumable\": {\"medkit\": {\"price\": [0, 30, 0], \"maxUpgrade\": 2}},"
            + "\"cashPacks\": {\"cashPack\": {\"price\": [2, 0, 0], \"amount\": 500}}"
            + "}";
    /**
     * Currency indices used for the price arrays and the wallet: 0 is gold and 1 is cash, matching
     * the first two price entries.
     */
    private static final int GOLD = 0;
    private static final int CASH = 1;

    @Before
    public void loadShop() {
        Context context = RuntimeEnvironment.getApplication();
        Storage.preferences = new AndroidPreferences(context.getSharedPreferences("shopTest", Context.MODE_PRIVATE));
        // The cache is cleared as well as the preferences replaced, so values left by an earlier
        // test are not read back.
        Storage.cache.clear();
        PlayerProfile.load();
        PlayerWallet.load();
        // The spent totals are static and are set to 0 by hand after the load.
        PlayerWallet.spentPcTotal = 0;
        PlayerWallet.spentRcTotal = 0;
        // A pending item parked by an earlier test would otherwise be delivered in this one.
        ShopManagerV2.clearPendingItem();
        ItemBuilder.reset();
        // What InformationCenter.initialize does with jsonFiles/shop.json.
        InformationCenter.instance = new InformationCenter();
        InformationCenter.informationById = new DictionaryKeyValue();
        StoreConstants.categoryItems = new DictionaryKeyValue();
        // The catalogue is loaded only after the registries are replaced with empty ones, so no
        // items from an earlier test remain.
        InformationCenter.loadItemsFromJson(new JsonReader().parse(SHOP), true);
        // Ranks are loaded and refreshed after the items exist, so that rankRifle, which asks for
        // rank 3, starts out locked.
        PlayerRankInfo.load();
        InformationCenter.refreshAllRanks();
    }

    @After
    public void resetStatics() {
        InformationCenter.reset();
        StoreConstants.reset();
        ItemBuilder.reset();
        ShopManagerV2.clearPendingItem();
        PlayerWallet.clearBalances();
        PlayerProfile.loaded = false;
        PlayerProfile.currentRank = 0;
        Storage.cache.clear();
        Storage.preferences = null;
    }

    @Test
    public void buyingSpendsThePriceAndGivesTheItem() {
        PlayerWallet.addCurrency(500, CASH);
        PlayerWallet.addCurrency(10, GOLD);

        // Rifle's slot 0 costs 100: 500 - 100 = 400 and the level becomes 1; slot 1 costs 250: 400
        // - 250 = 150 and the level becomes 2.
        ShopManagerV2.onPurchaseResult("rifle", 0, CASH);
        assertEquals(400, PlayerWallet.getBalance(CASH));
        assertEquals(1, InformationCenter.getLevel("rifle"));
        ShopManagerV2.onPurchaseResult("rifle", 1, CASH);
        assertEquals(150, PlayerWallet.getBalance(CASH));
        assertEquals(2, InformationCenter.getLevel("rifle"));

        // SLOT_ITEM buys the item itself at its own price: hero costs 5 gold, so 10 - 5 = 5, and
        // cash is untouched.
        ShopManagerV2.onPurchaseResult("hero", Information.SLOT_ITEM, GOLD);
        assertEquals(5, PlayerWallet.getBalance(GOLD));
        assertEquals(150, PlayerWallet.getBalance(CASH));
        assertEquals(1, InformationCenter.getInformation("hero").getOwnedCount());

        // A cash pack bought with gold fills the wallet with cash.
        ShopManagerV2.onPurchaseResult("cashPack", Information.SLOT_ITEM, GOLD);
        // The pack costs 2 gold (5 - 2 = 3), and its amount of 500 is added as cash: 150 + 500 =
        // 650.
        assertEquals(3, PlayerWallet.getBalance(GOLD));
        assertEquals(650, PlayerWallet.getBalance(CASH));

        // The balances are kept and come back on the next start.
        PlayerWallet.clearBalances();
        // Loading after the clear shows the balances were written to Storage and not only held in
        // memory.
        PlayerWallet.load();
        assertEquals(650, PlayerWallet.getBalance(CASH));
        assertEquals(3, PlayerWallet.getBalance(GOLD));
    }

    @Test
    public void notEnoughCurrencyIsRefusedAndNothingIsSpent() {
        PlayerWallet.addCurrency(120, CASH);
        // 121 is one more than the 120 held, gold is empty, and a negative price is refused as
        // well.
        assertFalse(PlayerWallet.canAfford(121, CASH));
        assertFalse(PlayerWallet.canAfford(1, GOLD));
        assertFalse(PlayerWallet.canAfford(-1, CASH));
        // 4: the purchase is refused for lack of currency (the shop then offers more).
        assertEquals(4, InformationCenter.getAvailability("hero", Information.SLOT_ITEM, GOLD, 1));
        // Rifle's first level costs 100 cash, which 120 covers, and that gives code 1.
        assertEquals(1, InformationCenter.getAvailability("rifle", 0, CASH, 1));

        final List<String> delivered = new ArrayList<>();
        PendingItemListener listener = new PendingItemListener() {
            @Override
            public void onPendingItem(String itemName) {
                delivered.add(itemName);
            }
        };
        // A 200-cash revive is parked with a listener; with only 120 held, processing it neither
        // spends nor delivers.
        ShopManagerV2.setPendingItem("revive", 200, listener);
        ShopManagerV2.processPendingItem();
        assertEquals(120, PlayerWallet.getBalance(CASH));
        assertTrue(delivered.isEmpty());

        // A cash pack bought meanwhile makes the parked purchase go through, once.
        PlayerWallet.addCurrency(80, CASH);
        ShopManagerV2.processPendingItem();
        ShopManagerV2.processPendingItem();
        assertEquals(0, PlayerWallet.getBalance(CASH));
        assertEquals(1, delivered.size());
        assertNull(ShopManagerV2.pendingItem);
    }

    @Test
    public void itemsUnlockByRankOrGiftAndBoughtOnesCannotBeBoughtAgain() {
        PlayerWallet.addCurrency(1000, CASH);
        // 11: locked until a higher rank.
        assertEquals(11, InformationCenter.getAvailability("rankRifle", Information.SLOT_ITEM, CASH, 1));
        assertEquals(11, InformationCenter.getAvailability("giftRifle", Information.SLOT_ITEM, CASH, 1));

        // unlockItem opens giftRifle without the rank 9 it asks for and marks it new; 2 is the
        // code an open, affordable item returns here.
        InformationCenter.unlockItem("giftRifle");
        assertEquals(2, InformationCenter.getAvailability("giftRifle", Information.SLOT_ITEM, CASH, 1));
        assertTrue(InformationCenter.isNew("giftRifle"));

        // The next start with the rank reached: the rank's items are open, others stay locked.
        Storage.putString("profile_rank", "3");
        PlayerProfile.load();
        InformationCenter.refreshAllRanks();
        assertEquals(2, InformationCenter.getAvailability("rankRifle", Information.SLOT_ITEM, CASH, 1));

        // Levels are bought in order; a bought level or a one-time item is not for sale again.
        assertEquals(14, InformationCenter.getAvailability("rifle", 1, CASH, 1));
        ShopManagerV2.onPurchaseResult("rifle", 0, CASH);
        // Once bought, the same level and the one-time rankRifle both return 5; cash is 1000 - 100
        // - 50 = 850.
        assertEquals(5, InformationCenter.getAvailability("rifle", 0, CASH, 1));
        ShopManagerV2.onPurchaseResult("rankRifle", Information.SLOT_ITEM, CASH);
        assertEquals(5, InformationCenter.getAvailability("rankRifle", Information.SLOT_ITEM, CASH, 1));
        assertEquals(850, PlayerWallet.getBalance(CASH));

        // A stock item is bought again until the player holds its maximum.
        ShopManagerV2.onPurchaseResult("medkit", Information.SLOT_ITEM, CASH);
        assertEquals(2, InformationCenter.getAvailability("medkit", Information.SLOT_ITEM, CASH, 1));
        ShopManagerV2.onPurchaseResult("medkit", Information.SLOT_ITEM, CASH);
        assertEquals(2, InformationCenter.getInformation("medkit").getOwnedCount());
        assertEquals(5, InformationCenter.getAvailability("medkit", Information.SLOT_ITEM, CASH, 1));
        assertEquals(790, PlayerWallet.getBalance(CASH));
    }
}
