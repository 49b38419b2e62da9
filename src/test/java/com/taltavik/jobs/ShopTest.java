/*
 * End-to-end shop checks that drive the game through Player taps and then read the static state of
 * the dynamic IAP, config and shop classes. Each test starts GameServers, installs and reopens the
 * game, then waits with player.until for state fed from the servers before it taps. Because these
 * managers keep their state in static fields, tearDown clears every one the tests touch, so each
 * test begins from nothing in the same JVM. openShop is the shared route from the home to
 * ViewShop.
 */
package com.taltavik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.dynamicShop.DynamicShopPallete;
import com.taltavik.newgameproject.jsonGeneratedLevels.ViewLevelSelectDynamic;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.servers.GameServers;

/**
 * The coin packs: the pack offer in the server's answer (the servers' stand-in), with its
 * skeletons downloaded from there, fills the pack shop that the coins counter of the home opens;
 * tapping the pack buys it for real money through the store, whose stand-in leaves it unpaid: the
 * player is told and gets no coins.
 * The shop (ViewShop), which the slot of the servers' offer over the home opens, sells its items
 * for coins: one is bought and unlocked, one that the coins don't cover is refused with the
 * not-enough message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ShopTest {
    @After
    public void tearDown() {
        // The IAP manager's instance, default config, background assets and ready flag are all
        // static; a leftover isReady of true would let the next test's wait pass before its own
        // offer had loaded.
        DynamicIAPManager.instance = null;
        DynamicIAPManager.defaultConfig = null;
        DynamicIAPManager.backgroundAssets.clear();
        DynamicIAPManager.isReady = false;
        DynamicShopPallete.sharedResources = null;
        DynamicPackScreen.shopShowing = false;
        ViewLevelSelectDynamic.overlayScreen = null;
        // Both resets are needed because DynamicConfigManager and DynamicConfigClient keep
        // separate static state, and openShop waits on DynamicConfigClient.activeClients.
        DynamicConfigManager.reset();
        DynamicConfigClient.reset2();
        DynamicIAPClient.isShowing = false;
        ViewShop.resetStatic();
    }

    @Test
    public void packIsOfferedAndItsStorePurchaseStaysUnpaid() throws Exception {
        GameServers.start();
        Player player = new Player();
        player.install();
        player.closeMessage();
        player.reopen();

        // The coins counter is tapped only after the IAP manager reports ready, since the pack
        // screen is filled from the offer it loaded.
        player.until(() -> DynamicIAPManager.isReady);

        player.tap(591, 52); // the coins counter
        // The counter's tap puts the pack screen in ViewLevelSelectDynamic.overlayScreen; the cast
        // fails the test if anything else is there.
        DynamicPackScreen packs = (DynamicPackScreen) ViewLevelSelectDynamic.overlayScreen;
        assertNotNull(packs.palletes);
        // The offer holds one pack, so exactly one pallete is expected, and its price text is
        // compared as it is shown.
        assertEquals(1, packs.palletes.size());
        assertEquals("0.99", ((DynamicShopPallete) packs.palletes.get(0)).priceText);

        player.tap(360, 640); // the pack
        // 120 frames give the store's answer time to come back and open its dialog before the
        // current view's first subview is read.
        player.frames(120);
        // The store's answer reaches the game as its own message.
        DialogBoxView message = (DialogBoxView) GameManager.currentView.subViews.get(0);
        assertEquals("Purchase cancelled.", message.messageBox.textLines[0].text.trim());
        assertEquals(0, PlayerWallet.getBalance(1));
        player.host.close();
    }

    @Test
    public void theOffersShopSellsForCoinsAndRefusesWhatTheyDontCover() throws Exception {
        GameServers.start();
        Player player = new Player();
        player.install();
        player.closeMessage();
        // 7 coins cover the 5-coin Extra Slot and leave 2, which cannot cover the 5000-coin
        // Magnet, so both outcomes are checked below.
        PlayerWallet.addCurrency(7, 1); // a returning player's 7 coins
        player.reopen();
        ViewShop shop = openShop(player);
        // The tab is tapped at the position the shop itself reports rather than at a fixed point.
        player.tap((int) shop.tabs[0].position.x, (int) shop.tabs[0].position.y); // ITEMS
        player.tap(540, 311); // "Extra Slot", 5 coins
        // 7 - 5 = 2 coins left, and the item's level goes from 0 to 1.
        assertEquals(2, PlayerWallet.getBalance(1));
        assertEquals(1, InformationCenter.getLevel("extraSlot"));

        player.tap(540, 431); // "Magnet", 5000 coins
        // The refused purchase leaves the balance at 2 and the magnet at level 0; the refusal
        // appears as a dialog whose title is checked.
        assertEquals(2, PlayerWallet.getBalance(1));
        assertEquals(0, InformationCenter.getLevel("magnet"));
        DialogBoxView message = (DialogBoxView) GameManager.currentView.subViews.get(0);
        assertEquals("Not enough cash", message.titleBox.textLines[0].text.trim());
        player.host.close();
    }

    /**
     * From the home: the servers' offer at the home's spot shows its sticker; the player taps it,
     * and then the offer's one slot, which leads to the shop.
     */
    static ViewShop openShop(Player player) {
        // The sticker can be tapped only once the first active config client has built its GUI
        // object, so the wait checks both the list and that field.
        player.until(() -> !DynamicConfigClient.activeClients.isEmpty() && DynamicConfigClient.activeClients.get(0).guiObject != null);
        player.tap(620, 400); // the sticker
        player.tap(360, 640); // the offer's shop slot
        // The cast fails the test if the slot's tap did not leave ViewShop as the current view.
        return (ViewShop) GameManager.currentView;
    }
}
