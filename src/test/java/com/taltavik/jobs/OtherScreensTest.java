/*
 * Walks through screens the home opens besides its tabs. The first test goes from the level select
 * to the credits and opens the privacy dialog, an Android AlertDialog read through Robolectric's
 * shadow. It closes the dialog and returns to the tabbed home. The second leaves level 1 through
 * pause, opens the shop through ShopTest, and then visits each main-menu entry in turn, checking
 * each view's type and that its back or close returns to the menu. menu() asserts and casts the
 * current view, and tap aims at a GUI object's centre. Static state changed along the way is reset
 * after each test.
 */
package com.taltavik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.jsonGeneratedLevels.ViewLevelSelectDynamic;
import com.taltavik.newgameproject.menu.HtmlSupportView;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectScreen;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenAdjustControll;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.servers.GameServers;

/**
 * The screens that the home opens besides the tabs: the credits button of the level select opens
 * the credits, whose privacy button shows the privacy settings and whose back button returns to
 * the tabbed home. Leaving level 1 for the level select, the servers' offer's shop slot opens
 * the shop, whose back button leads to the main menu: help turns its pages and goes back, survival
 * goes back, the settings open the support page (a web view, closed again) and the controls
 * mapping (choosing a scheme keeps it and returns), and story opens the missions, whose back
 * button returns to the level select.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class OtherScreensTest {
    @After
    public void tearDown() {
        // Reuses ShopTest's cleanup to undo the offer that opened the shop.
        new ShopTest().tearDown(); // the offer that opened the shop
        // Puts back the control scheme value that choosing a scheme in the second test changes.
        PlayerProfile.controlScheme = 2;
        // Clears the static web view instance so a later test does not see this test's dismissed
        // page.
        PromoAdView.instance = null;
    }

    @Test
    public void creditsOpenFromTheLevelSelectAndGoBack() throws Exception {
        GameServers.start();
        Player player = new Player();
        player.install();
        player.closeMessage();
        player.reopen();

        player.tap(50, 364); // credits
        assertTrue(String.valueOf(GameManager.currentView), GameManager.currentView instanceof ViewCredits);
        // A quick tap: down and up reach the game before the dialog it opens shows.
        player.host.touch(MotionEvent.ACTION_DOWN, 612, 64); // privacy
        player.host.touch(MotionEvent.ACTION_UP, 612, 64);
        // The frames and the looper idle let the game's request to show the dialog reach the
        // Android main thread before the dialog is read.
        player.frames(40);
        ShadowLooper.idleMainLooper();
        // The shadow returns the most recently created AlertDialog, which here must be the privacy
        // dialog.
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(privacy);
        assertEquals("Privacy settings", shadowOf(privacy).getTitle().toString());
        privacy.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Close"
        ShadowLooper.idleMainLooper();

        player.tap(100, 90); // back
        assertTrue(String.valueOf(GameManager.currentView), GameManager.currentView instanceof TabbedViewBase);
        player.host.close();
    }

    @Test
    public void theMenuBehindTheShopOpensItsScreensAndEachGoesBack() throws Exception {
        GameServers.start();
        Player player = new Player();
        player.install();
        player.closeMessage();
        player.playLevel(); // level 1, left through the pause screen for the home
        // Taps the centre of the HUD pause button, then the pause screen's exit box, which leaves
        // level 1 for the level select.
        player.tap((int) HUDManager.pauseButton.getCenterX(), (int) HUDManager.pauseButton.getCenterY());
        LoseTest.tapBox(player, ((ScreenPause) ViewGameplay.pauseScreen).skeleton.skeleton, "exit_box");
        player.until(() -> GameManager.currentView instanceof ViewLevelSelectDynamic);
        // The level select gets these frames to settle before the shop is opened from it.
        player.frames(40);
        ViewShop shop = ShopTest.openShop(player);

        tap(player, shop.backButton);
        ViewMenu menu = menu();
        tap(player, menu.buttons[7]); // HELP
        assertTrue(String.valueOf(GameManager.currentView), GameManager.currentView instanceof ViewHelp);
        tap(player, ViewHelp.rightArrow);
        // One tap of the right arrow moves from the first page, index 0, to index 1.
        assertEquals(1, ((ViewHelp) GameManager.currentView).currentPage);
        tap(player, ((ViewHelp) GameManager.currentView).backButton);
        menu = menu();
        tap(player, menu.buttons[2]); // SURVIVAL
        assertTrue(String.valueOf(GameManager.currentView), GameManager.currentView instanceof ViewSurvival);
        tap(player, ((ViewSurvival) GameManager.currentView).backButton);
        menu = menu();
        // Settings reveals the support and controls buttons on the same menu view, so they are
        // tapped through the menu reference held from before.
        tap(player, menu.buttons[9]); // SETTINGS
        tap(player, menu.supportButton);
        assertTrue(String.valueOf(GameManager.currentView), GameManager.currentView instanceof HtmlSupportView);
        // The web view is shown on the Android main thread, so the looper is idled before its
        // state is read.
        ShadowLooper.idleMainLooper();
        assertEquals(PromoAdView.State.SHOWING, PromoAdView.instance.state); // the support page
        tap(player, ((HtmlSupportView) GameManager.currentView).closeButton);
        ShadowLooper.idleMainLooper();
        assertEquals(PromoAdView.State.DISMISSED, PromoAdView.instance.state);
        // The menu is fetched again after each return rather than reusing the earlier reference,
        // and menu() also asserts that the close led back to it.
        menu = menu();
        tap(player, menu.buttons[9]);
        tap(player, menu.controlsButton);
        assertTrue(String.valueOf(GameManager.currentView), GameManager.currentView instanceof ViewControlsMapping);
        ScreenAdjustControll controls = (ScreenAdjustControll) ((ViewControlsMapping) GameManager.currentView).mainScreen;
        LoseTest.tapBox(player, controls.skeleton.skeleton, "button1Bound"); // the first control scheme
        player.frames(40);
        // Choosing the first scheme stores 3, and the game returns to the menu, which the next
        // menu() call checks.
        assertEquals(3, PlayerProfile.controlScheme);
        menu = menu();
        tap(player, menu.buttons[1]); // STORY
        assertTrue(String.valueOf(GameManager.currentView), GameManager.currentView instanceof ViewStory);
        // Story's back button sits on its main screen, a LevelSelectScreen, and it leads to the
        // level select rather than the menu.
        tap(player, ((LevelSelectScreen) ((ViewStory) GameManager.currentView).mainScreen).backButton);
        assertTrue(String.valueOf(GameManager.currentView), GameManager.currentView instanceof ViewLevelSelectDynamic);
        player.host.close();
    }

    private static ViewMenu menu() {
        assertTrue(String.valueOf(GameManager.currentView), GameManager.currentView instanceof ViewMenu);
        return (ViewMenu) GameManager.currentView;
    }

    private static void tap(Player player, GUIObject button) {
        // The float centre is truncated to whole pixels for the touch.
        player.tap((int) button.getCenterX(), (int) button.getCenterY());
    }
}
