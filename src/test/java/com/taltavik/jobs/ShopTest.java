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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.servers.GameServers;

/**
 * The coin packs: the pack offer in the server's answer (the servers' stand-in), with its
 * skeletons downloaded from there, fills the pack shop that the coins counter of the home opens;
 * tapping the pack buys it for real money through the store, whose stand-in leaves it unpaid: the
 * player is told and gets no coins.
 * The shop (ViewShop), which a config offer's shop slot opens, sells its items for coins: one is
 * bought and unlocked, one that the coins don't cover is refused with the not-enough message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ShopTest {
    @After
    public void tearDown() {
        DynamicIAPManager.instance = null;
        DynamicIAPManager.defaultConfig = null;
        DynamicIAPManager.backgroundAssets.clear();
        DynamicIAPManager.isReady = false;
        DynamicShopPallete.sharedResources = null;
        DynamicPackScreen.shopShowing = false;
        ViewLevelSelectDynamic.overlayScreen = null;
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

        player.until(() -> DynamicIAPManager.isReady);

        player.tap(591, 52); // the coins counter
        DynamicPackScreen packs = (DynamicPackScreen) ViewLevelSelectDynamic.overlayScreen;
        assertNotNull(packs.palletes);
        assertEquals(1, packs.palletes.size());
        assertEquals("0.99", ((DynamicShopPallete) packs.palletes.get(0)).priceText);

        player.tap(360, 640); // the pack
        player.frames(120);
        // The store's answer reaches the game as its own message.
        DialogBoxView message = (DialogBoxView) GameManager.currentView.subViews.get(0);
        assertEquals("Purchase cancelled.", message.messageBox.textLines[0].text.trim());
        assertEquals(0, PlayerWallet.getBalance(1));
        player.host.close();
    }

    @Test
    public void theOffersShopSellsForCoinsAndRefusesWhatTheyDontCover() throws Exception {
        Player player = new Player();
        player.install();
        PlayerWallet.addCurrency(7, 1); // a returning player's 7 coins
        player.reopen();
        ViewShop shop = openShop(player);
        player.tap((int) shop.tabs[0].position.x, (int) shop.tabs[0].position.y); // ITEMS
        player.tap(540, 311); // "Extra Slot", 5 coins
        assertEquals(2, PlayerWallet.getBalance(1));
        assertEquals(1, InformationCenter.getLevel("extraSlot"));

        player.tap(540, 431); // "Magnet", 5000 coins
        assertEquals(2, PlayerWallet.getBalance(1));
        assertEquals(0, InformationCenter.getLevel("magnet"));
        DialogBoxView message = (DialogBoxView) GameManager.currentView.subViews.get(0);
        assertEquals("Not enough cash", message.titleBox.textLines[0].text.trim());
        player.host.close();
    }

    /**
     * From the home: an offer of the config server whose one slot leads to the shop (its skeleton
     * kept from an earlier download) shows over the home, and the player taps that slot.
     */
    static ViewShop openShop(Player player) throws Exception {
        File root = new File(DynamicConfigManager.getDirPath("dynamiciap"));
        keep("pallete", new File(root, "toShop"));
        DynamicConfigManager.processConfig(new JSONObject("{'iap_pack': {'params': {'products': [{'id': 'toShop',"
                + " 'displayType': 'COMBO', 'initialState': 'showing', 'scrollTarget': 1, 'animation': 'normal', 'posX': 360, 'posY': 640,"
                + " 'files': " + files("https://bundles.example/dynamicShop/pallete") + ","
                + " 'comboProducts': [{'key': 'boundingbox', 'actionType': 'SHOP'}]}]}}}"));
        player.until(DynamicConfigClient::hasShowingClient);
        player.tap(360, 640); // the offer's shop slot
        return (ViewShop) GameManager.currentView;
    }

    private static void keep(String skeleton, File dir) throws IOException {
        dir.mkdirs();
        for (String name : new String[]{"skeleton.atlas", "skeleton.json", "skeleton.png"}) {
            Files.copy(Paths.get("src/main/assets/dynamicShop", skeleton, name), new File(dir, name).toPath());
        }
    }

    private static String files(String dir) {
        return "{'atlas': '" + dir + "/skeleton.atlas', 'json': '" + dir + "/skeleton.json', 'png': '" + dir + "/skeleton.png'}";
    }
}
