/*
 * Plays level 1 until a first-wave enemy is on the map, then kills the plane with damage equal to
 * its current health, which brings up the save-me screen. One test funds exactly one continue and
 * pays for it through the cost box. It then dies again and lets the save-me go back into game
 * over, fires the double-coins reward and leaves through the level-select box. The other test
 * shows that the back key on the save-me leads straight to the result screen. tapBox aims taps at
 * skeleton-drawn buttons and is reused by the pause and other-screen tests.
 */
package com.taltavik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.host.Host;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Lose: in level 1 a fatal hit from an enemy kills the plane and the save-me screen opens;
 * the player continues for coins (they are spent and the plane flies on at full health); killed
 * again, the player lets the save-me pass, the game over screen opens (its double-coins reward pays
 * the earnings once more), and leaving it returns to the menu. The back key declines the continue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class LoseTest {

    @Test
    public void aKilledPlaneContinuesForCoinsThenEndsInGameOver() throws Exception {
        Player player = new Player();
        EnemyCustomAnim enemy = playUntilAnEnemyComes(player);
        // Exactly one continue's cost in currency 1 is granted, so after paying the balance must
        // be 0.
        PlayerWallet.addCurrency(ScreenSaveME.saveCost, 1);

        kill(player, enemy);
        tapBox(player, ((ScreenSaveME) ViewGameplay.screenSaveMe).saveMeSkeleton.skeleton, "cost");
        // Passing null waits until the save-me has closed and nothing covers the level.
        waitFor(player, null);
        com.taltavik.newgameproject.player.Player plane = ViewGameplay.playerManager.getPlayer();
        assertEquals("the continue is paid", 0, PlayerWallet.getBalance(1));
        // Continuing restores full health, compared as floats within 0.001.
        assertEquals(plane.maxHP, plane.currentHP, 0.001f);

        // Play runs on before the second death; kill itself also waits out any immunity left over
        // from the continue.
        player.frames(200);
        kill(player, enemy);
        tapBox(player, ((ScreenSaveME) ViewGameplay.screenSaveMe).saveMeSkeleton.skeleton, "back");
        waitFor(player, ViewGameplay.resultScreen);
        // The game over screen gets these frames to finish appearing before its reward is
        // triggered.
        player.frames(400);
        int balance = PlayerWallet.getBalance(1);
        // Setting the collected coins to 40 makes the reward's payout a known amount: the balance
        // read just before plus 40.
        ScoreManager.setCoinsCollected(40);
        ((ScreenGameOver) ViewGameplay.resultScreen).doubleCoinsListener.onRewardEarned();
        assertEquals("the double-coins reward pays the earnings once more", balance + 40, PlayerWallet.getBalance(1));
        // A dialog box is expected as the first subview here, and it must be dismissed before the
        // level-select box can be tapped.
        player.closeMessage();
        tapBox(player, ((ScreenGameOver) ViewGameplay.resultScreen).skeleton.skeleton, "LevelSelect_box");
        player.until(() -> !(GameManager.currentView instanceof ViewGameplay));
        assertTrue("left to the menu: " + GameManager.currentView, !(GameManager.currentView instanceof ViewGameplay));
        player.host.close();
    }

    @Test
    public void theBackKeyOnTheSaveMeScreenDeclinesTheContinue() throws Exception {
        Player player = new Player();
        kill(player, playUntilAnEnemyComes(player));
        player.host.graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.host.graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(player, ViewGameplay.resultScreen);
        player.host.close();
    }

    /**
     * Steps one frame at a time, for up to 1500 frames, until firstEnemy finds an enemy. The
     * assertion fails the test if none arrives.
     */
    private static EnemyCustomAnim playUntilAnEnemyComes(Player player) {
        player.install();
        player.playLevel();
        EnemyCustomAnim enemy = null;
        for (int i = 0; i < 1500 && enemy == null; i++) {
            player.frames(1);
            enemy = firstEnemy();
        }
        assertNotNull("an enemy of the first wave is on the map", enemy);
        return enemy;
    }

    private static EnemyCustomAnim firstEnemy() {
        // Reports no enemy while a screen covers the level or before the map exists, so callers
        // never pick one up during loading.
        if (ViewGameplay.currentScreen != null || com.taltavik.gamemanager.PolygonMap.getInstance() == null) return null;
        com.taltavik.riextensions.utilities.collections.ArrayList objects = com.taltavik.gamemanager.PolygonMap.getInstance().gameObjectList;
        // Returns the first EnemyCustomAnim in the map's object list. The null check covers a list
        // that has not been built yet.
        for (int i = 0; objects != null && i < objects.size(); i++) {
            if (objects.get(i) instanceof EnemyCustomAnim) return (EnemyCustomAnim) objects.get(i);
        }
        return null;
    }

    /** A hit from the enemy as big as the plane's health; the save-me screen follows its death. */
    private static void kill(Player player, EnemyCustomAnim enemy) {
        com.taltavik.newgameproject.player.Player plane = ViewGameplay.playerManager.getPlayer();
        // Waits up to 300 frames for the plane's immune flag to clear, so the damage is not dealt
        // while it is flagged immune.
        for (int i = 0; i < 300 && plane.isImmune; i++) player.frames(1);
        // Damage equal to the current HP takes health to zero in a single hit.
        plane.takeDamage(enemy, plane.currentHP);
        waitFor(player, ViewGameplay.screenSaveMe);
        // The save-me screen gets 120 frames to appear fully before any of its boxes are tapped.
        player.frames(120);
    }

    private static void waitFor(Player player, Screen screen) {
        // Compares by identity; a null screen means nothing is over the level.
        player.until(() -> ViewGameplay.currentScreen == screen);
        assertSame(screen, ViewGameplay.currentScreen);
    }

    /** Taps the centre of the named bounding box of a screen's skeleton. */
    static void tapBox(Player player, Skeleton skeleton, String box) {
        SkeletonBounds bounds = new SkeletonBounds();
        // The bounds are rebuilt from the skeleton's current pose, so the box positions match what
        // is drawn now.
        bounds.update(skeleton, true);
        for (int i = 0; i < bounds.getBoundingBoxes().size; i++) {
            if (bounds.getBoundingBoxes().get(i).getName().equals(box)) {
                FloatArray polygon = bounds.getPolygons().get(i);
                Vector2 centre = new Vector2();
                // The polygon stores x,y pairs, so it has size/2 vertices. Scaling each coordinate
                // by 2/size before adding yields their mean. For a four-corner box, size is 8 and
                // each corner contributes a quarter of its x and y.
                for (int j = 0; j < polygon.size; j += 2) centre.add(polygon.get(j) * 2 / polygon.size, polygon.get(j + 1) * 2 / polygon.size);
                // Converts the world point into screen coordinates of the back viewport.
                GameManager.camera.backViewport.project(centre);
                // The projected y counts up from the bottom while touches count down from the top,
                // so it is flipped against Host.HEIGHT.
                player.tap((int) centre.x, Host.HEIGHT - (int) centre.y);
                return;
            }
        }
        // Reached only when no bounding box carries the given name.
        throw new AssertionError("no box " + box);
    }
}
