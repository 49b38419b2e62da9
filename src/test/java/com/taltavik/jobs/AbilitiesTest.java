/*
 * Drives the whole game through the Player helper under Robolectric on a 360x640dp xhdpi screen.
 * At 2x density that screen is 720x1280 pixels, the space the tap coordinates are in. Each test
 * starts GameServers, installs and launches a fresh Player, and dismisses the opening message. It
 * then seeds saved state through Storage or PlayerWallet, and reopen() restarts the game so the
 * state is loaded. The tests tap, step frames, and wait with until() for a condition before
 * asserting on game statics such as AbilityManager, PlayerWallet, GameData and ViewGameplay. Those
 * statics outlive a test in this JVM, so tearDown clears the two a run can leave set.
 */
package com.taltavik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.MagnetBooster;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.sf2.AbilityChest;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.activeAbilities.DroneBooster;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewAbilities;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import com.taltavik.platform.Storage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.servers.GameServers;

/**
 * The abilities tab of a returning player who has unlocked two abilities and holds 7 coins: an
 * upgrade bought with taps costs its 5 coins and is equipped; the next one, with 2 coins left, is
 * refused (the coin packs open instead); the purchase and the wallet are still there after a restart,
 * and the upgrade, equipped again, raises the plane's HP in the next level. A player who ranks up by
 * clearing level 1 gets the ability chest on the level clear screen: it opens on three offers, and
 * the one picked and confirmed is active. A magnet booster bought for coins in the skin select (from
 * the menu behind the shop) is used with the booster button in play and pulls the coins in. A drone
 * booster used the same way puts a firing drone on each side of the plane.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AbilitiesTest {

    /**
     * Runs even after an assertion fails partway through, which is exactly when the coin packs may
     * still be open.
     */
    @After
    public void tearDown() {
        // The coin packs, if a failure left them open.
        DynamicPackScreen.shopShowing = false;
        // The pause that closing the game in a level set (the next test's process is a new one).
        Game.isPaused = false;
    }

    @Test
    public void upgradeIsBoughtWithCoinsAndKept() throws Exception {
        GameServers.start();
        Player player = new Player();
        player.install();
        player.closeMessage();
        // What a returning player has saved: two abilities unlocked by the level chest (its
        // tutorials done), 7 coins.
        Storage.putString("isChestTutorialShown", "true");
        Storage.putString("purchaseTutShown", "true");
        Storage.putString("increaseMaxHP_unlocked", "true");
        Storage.putString("increaseDamage_unlocked", "true");
        // The 7 coins are of currency 1. Max HP costs 5 and leaves 2, which is below the 5 that
        // Damage costs, so the second purchase must be refused.
        PlayerWallet.addCurrency(7, 1);
        TabbedViewBase tabs = player.reopen();

        player.tap(122, 1221); // abilities tab
        // The abilities tab's view is the tab controller's first view, index 0.
        ViewAbilities abilities = (ViewAbilities) tabs.tabController.views.get(0);
        player.tap(160, 650); // "Max HP"
        assertNotNull(abilities.infoPanel);
        player.tap(160, 740); // its price button
        AbilityInfo maxHP = (AbilityInfo) AbilityManager.getAbilitiesByKey().get("increaseMaxHP");
        assertTrue(maxHP.isPurchased());
        // The purchase both deducts the 5 coins and fills the first ability slot, so both are
        // checked.
        assertEquals(2, PlayerWallet.getBalance(1));
        assertEquals(maxHP, tabs.abilityButtons[0].abilityInfo);

        // Gives the view 60 frames after the purchase before the next tap.
        player.frames(60);
        player.tap(360, 650); // "Damage", 5 coins, with 2 left
        player.tap(360, 740);
        // A refused purchase shows up as the coin packs opening as the abilities view's sub
        // screen, with the ability unbought and the balance unchanged.
        assertTrue(abilities.subScreen instanceof DynamicPackScreen);
        assertFalse(((AbilityInfo) AbilityManager.getAbilitiesByKey().get("increaseDamage")).isPurchased());
        assertEquals(2, PlayerWallet.getBalance(1));
        player.tap(648, 256); // the coin packs' close button

        // The restart makes AbilityManager and PlayerWallet be read back from what was saved, not
        // from memory.
        tabs = player.reopen();
        assertTrue(((AbilityInfo) AbilityManager.getAbilitiesByKey().get("increaseMaxHP")).isPurchased());
        assertEquals(2, PlayerWallet.getBalance(1));

        player.tap(122, 1221); // abilities tab: the bought upgrade is equipped again
        player.tap(160, 650);
        player.tap(160, 740);
        assertEquals(AbilityManager.getAbilitiesByKey().get("increaseMaxHP"), tabs.abilityButtons[0].abilityInfo);
        player.tap(360, 1221); // home
        player.tap(370, 1152); // level 1
        // The level is running once gameplay has a player manager and no overlay screen is
        // current.
        player.until(() -> ViewGameplay.playerManager != null && ViewGameplay.currentScreen == null);
        // The upgrade works in play: 5 more HP than the plane's 10.
        assertEquals(15f, ViewGameplay.playerManager.getPlayer().maxHP, 0f);
        // Closing the host ends the session. Closing sets the pause flag that tearDown clears.
        player.host.close();
    }
    @Test
    public void theChestOfALevelUpOffersAbilitiesAndTheChosenOneIsActive() throws Exception {
        GameServers.start();
        Player player = new Player();
        player.install();
        player.closeMessage();
        Storage.putString("currentXP", "199990"); // a returning player 10 XP short of the next rank
        player.reopen();
        player.tap(370, 1152); // level 1
        // playLevel() is followed by a drag of the finger.
        player.playLevel();
        // Holds a finger down and sweeps it ±150 pixels around x 360 along a sine of the frame
        // count. The period is 2π × 90, about 565 frames. The loop runs for at most 3000 frames or
        // until the level clear screen is current.
        player.host.touch(MotionEvent.ACTION_DOWN, 360, 1000); // played to its clear
        for (int f = 0; f < 3000 && ViewGameplay.currentScreen != ViewGameplay.levelClearScreen; f++) {
            player.host.touch(MotionEvent.ACTION_MOVE, 360 + (int) (150 * Math.sin(f / 90.0)), 1000);
            player.frames(1);
        }
        player.host.touch(MotionEvent.ACTION_UP, 360, 1000);
        // The chest belongs to the level clear screen, so it is read only after that screen is
        // current.
        AbilityChest chest = ((ScreenLevelClear) ViewGameplay.levelClearScreen).abilityChest;
        player.until(() -> chest.offersRevealed); // the player ranks up
        // until() can also stop without its condition, so this assert tells a timeout apart from a
        // reveal.
        assertTrue(chest.offersRevealed);

        // Picks the first offer by its box in the chest's skeleton, then lets 40 frames pass
        // before checking that the selection matches offer1.
        LoseTest.tapBox(player, chest.skeleton.skeleton, "abilty1_box");
        player.frames(40);
        AbilityInfo chosen = chest.offer1;
        assertEquals(chosen, chest.selectedAbility);
        // Confirming the choice is what makes the ability active in AbilityManager.
        LoseTest.tapBox(player, chest.skeleton.skeleton, "resume_box");
        player.frames(40);
        assertTrue(AbilityManager.isActive(chosen.abilityKey));
        player.host.close();
    }

    @Test
    public void aMagnetBoosterBoughtInTheSkinSelectIsUsedInPlayAndPullsTheCoinsIn() throws Exception {
        GameServers.start();
        Player player = new Player();
        player.install();
        player.closeMessage();
        player.reopen();
        // Adds 500 coins of currency 1. The magnet's 100 leaves the 400 checked below.
        PlayerWallet.addCurrency(500, 1);
        // ShopTest.openShop returns the shop view. Its back button leads to the menu.
        ViewShop shop = ShopTest.openShop(player); // the menu is behind the shop
        player.tap((int) shop.backButton.getCenterX(), (int) shop.backButton.getCenterY());
        // The menu's sixth button, index 5, opens the skin select.
        GUIObject skins = ((ViewMenu) GameManager.currentView).buttons[5];
        player.tap((int) skins.getCenterX(), (int) skins.getCenterY());
        assertTrue(GameManager.currentView instanceof ViewSkinSelect);
        player.tap(360, 840); // the magnet's card opens
        player.tap(310, 980); // its price, 100 coins
        assertEquals(1, GameData.magnetCount);
        assertEquals(400, PlayerWallet.getBalance(1));
        player.tap(80, 80); // back, to the home
        player.frames(60);
        player.tap(370, 1152); // level 1
        player.until(() -> ViewGameplay.playerManager != null && ViewGameplay.currentScreen == null);
        player.tap(50, 800); // the booster button
        // Using the booster spends the single magnet bought. The running shieldTimer is what shows
        // the magnet is on.
        assertEquals(0, ViewGameplay.instance.magnetBoosters);
        assertTrue(MagnetBooster.shieldTimer.isRunning());
        // Waits until a coin is earned or the magnet runs out. The assert that follows tells which
        // of the two happened.
        player.until(() -> ScoreManager.coinsEarned > 0 || !MagnetBooster.shieldTimer.isRunning());
        assertTrue("the drones' coins are pulled in while the magnet is on", ScoreManager.coinsEarned > 0);
        player.host.close();
    }

    @Test
    public void aDroneBoosterUsedInPlayPutsAFiringDroneOnEachSideOfThePlane() throws Exception {
        GameServers.start();
        Player player = new Player();
        player.install();
        player.closeMessage();
        // What a returning player has saved: one drone booster bought in the skin select (card 5),
        // equipped.
        Storage.putString("GameData_booster5Unlocked", "true");
        Storage.putString("GameData_booster5Equipped", "true");
        Storage.putString("GameData_droneCount", "1");
        player.reopen();
        player.tap(370, 1152); // level 1
        player.until(() -> ViewGameplay.playerManager != null && ViewGameplay.currentScreen == null);
        player.tap(50, 800); // the booster button
        // Using the booster spends the single drone booster.
        assertEquals(0, ViewGameplay.instance.droneBoosters);
        // The finger stays down until the end of the test so the plane keeps firing.
        player.host.touch(MotionEvent.ACTION_DOWN, 360, 1000); // the plane fires
        DroneBooster[] drones = new DroneBooster[2]; // left, right
        // Collects the owners of bullets on the map. A drone counts as firing when its
        // bulletSpawner owns at least one CustomBullet.
        java.util.Set<Object> firing = new java.util.HashSet<>();
        // Each time the condition is checked, the whole entity list is scanned again. Drones found
        // earlier stay in their slots and bullet owners keep accumulating across frames.
        player.until(() -> {
            for (Object entity : PolygonMap.getInstance().entities.getList()) {
                // The drone whose ID is 505050 goes into slot 0, the left one. Any other
                // DroneBooster goes into slot 1.
                if (entity instanceof DroneBooster) drones[((DroneBooster) entity).ID == 505050 ? 0 : 1] = (DroneBooster) entity;
                if (entity instanceof CustomBullet) firing.add(((CustomBullet) entity).owner);
            }
            return drones[0] != null && drones[1] != null && firing.contains(drones[0].bulletSpawner) && firing.contains(drones[1].bulletSpawner);
        });
        assertTrue("two drones", drones[0] != null && drones[1] != null);
        assertTrue("both fire", firing.contains(drones[0].bulletSpawner) && firing.contains(drones[1].bulletSpawner));
        // 30 more frames pass before the positions are compared with the plane's x.
        player.frames(30);
        float planeX = ViewGameplay.playerManager.getPlayer().position.x;
        assertTrue("a drone left of the plane", drones[0].position.x < planeX);
        assertTrue("a drone right of the plane", drones[1].position.x > planeX);
        player.host.touch(MotionEvent.ACTION_UP, 360, 1000);
        player.host.close();
    }
}
