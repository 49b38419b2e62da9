package com.taltavik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelMap;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Play a level: a fresh install starts level 1 in the gameplay view; the player holds a
 * finger on the screen and sweeps it side to side, the plane follows and fires, the level's JSON
 * waves spawn enemies that shoot at it and die under its fire, dropping coins and a power-up that
 * are picked up, and after the last wave the level clears into ScreenLevelClear. The next level's
 * unlock is saved and is still there after a restart. A game closed just as the level's loading
 * screen hands over to play, and opened again, loads and plays level 1 when it is tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class PlayLevelTest {

    @Test
    public void levelOneIsPlayedToItsClearAndTheUnlockIsKept() throws Exception {
        Player player = new Player();
        player.install();
        player.playLevel();
        assertEquals(0, LevelInfo.getCurrentLevel().getId());
        assertEquals(0, LevelInfo.getUnlockedLevelId());
        com.taltavik.newgameproject.player.Player plane = ViewGameplay.playerManager.getPlayer();
        float startX = plane.position.x;
        int waves = JSONLevelMap.instance.waves.size();

        player.host.touch(MotionEvent.ACTION_DOWN, 360, 1000);
        boolean moved = false, fired = false, hit = false, poweredUp = false, aimed = false;
        float fingerX = 360, fingerY = 1000;
        for (int f = 0; f < 3000 && ViewGameplay.currentScreen != ViewGameplay.levelClearScreen; f++) {
            PowerUps powerUp = powerUpOnTheMap();
            if (powerUp != null) { // the player steers to a dropped power-up
                fingerX += Math.max(-8, Math.min(8, powerUp.position.x - plane.position.x));
                fingerY += Math.max(-8, Math.min(8, powerUp.position.y - plane.position.y));
            } else {
                fingerX = 360 + (int) (150 * Math.sin(f / 90.0));
            }
            player.host.touch(MotionEvent.ACTION_MOVE, (int) fingerX, (int) fingerY);
            player.frames(1);
            moved |= plane.position.x != startX;
            fired |= plane.isFiring;
            hit |= plane.currentHP < plane.maxHP;
            poweredUp |= PowerUps.powerUpLevel > 1;
            aimed |= PolygonMap.getInstance().findNearestEnemyInCircle(plane.position, 2000, null) != null;
        }
        player.host.touch(MotionEvent.ACTION_UP, 360, 1000);
        assertTrue("the plane follows the finger", moved);
        assertTrue("the plane fires", fired);
        assertTrue("the enemies' bullets hit the plane", hit);
        assertTrue("a dropped power-up was picked up", poweredUp);
        assertTrue("an enemy on screen can be aimed at", aimed);
        assertTrue("entities are heard near the view only", PolygonMap.soundRect.getWidth() < PolygonMap.updateRect.getWidth());
        assertSame(ViewGameplay.levelClearScreen, ViewGameplay.currentScreen);
        assertEquals("every wave was played", waves - 1, JSONLevelMap.instance.waveIndex);
        assertEquals("the enemies of both waves died", 6f, ScoreManager.getNormalKills(), 0f);
        int coins = PlayerWallet.getBalance(1);
        assertTrue("dropped coins were picked up", ScoreManager.coinsEarned > 0 && coins >= ScoreManager.coinsEarned);
        assertEquals(1, LevelInfo.getUnlockedLevelId());

        player.frames(300);
        player.reopen();
        assertEquals("the unlock is kept after a restart", 1, LevelInfo.getUnlockedLevelId());
        assertFalse("and level 2 is open", LevelInfo.isLevelLocked(1));
        assertEquals("so are the coins", coins, PlayerWallet.getBalance(1));
        player.host.close();
    }

    @Test
    public void aLevelEnteredAfterTheGameWasClosedInOneLoadsAndPlays() throws Exception {
        Player player = new Player();
        player.install();
        player.playLevel();
        // The game is closed as the loading screen hands over to play (the change it queues at its end).
        ViewGameplay.changeScreen(null);
        player.reopen();
        player.tap(370, 1152);
        player.playLevel();
        assertNotNull("the map is there", PolygonMap.getInstance());
        player.frames(60);
        assertNotNull("the HUD shows", HUDManager.pauseButton);
        player.host.close();
    }

    private static PowerUps powerUpOnTheMap() {
        java.util.Iterator entities = PolygonMap.getInstance().entities.getList().iterator();
        while (entities.hasNext()) {
            Object entity = entities.next();
            if (entity instanceof PowerUps && !((PowerUps) entity).shouldRemove()) return (PowerUps) entity;
        }
        return null;
    }
}
