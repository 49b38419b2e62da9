/*
 * Drives level 1 through the Player helper and checks, in one run, the three ways out of the pause
 * screen: resume, restart and quit. Pausing taps the HUD pause button and expects the pause screen
 * to become current. Each choice taps a named box on that screen's skeleton through
 * LoseTest.tapBox. The order matters: each pause needs gameplay running, so quit comes last
 * because it leaves the gameplay view.
 */
package com.taltavik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.ext_gamemanager.Sound;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelMap;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Pause: in level 1 the HUD's pause button opens the pause screen and the level stands
 * still; resume plays on, restart loads the level again, and quit leaves to the menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class PauseTest {

    @Test
    public void pauseResumesRestartsAndQuits() throws Exception {
        Player player = new Player();
        player.install();
        player.playLevel();

        pause(player);
        // The camera top falls while the level scrolls, so an unchanged value after 60 frames
        // shows the level is frozen.
        float top = CameraController.getTop();
        player.frames(60);
        assertEquals("the level stands still while paused", top, CameraController.getTop(), 0.001f);
        LoseTest.tapBox(player, ((ScreenPause) ViewGameplay.pauseScreen).skeleton.skeleton, "resume_box");
        playing(player);
        // Without this size check, an empty sound map would let the loop below pass without
        // checking anything.
        assertTrue(SoundManager.sounds.size() > 0);
        for (Object sound : SoundManager.sounds.values()) assertFalse("the sounds play on", ((Sound) sound).paused);
        player.frames(30);
        assertTrue("the level plays on", CameraController.getTop() < top);

        // The current map is kept so that an identity check after restart can prove a new load
        // rather than a reset of the same object.
        JSONLevelMap level = JSONLevelMap.instance;
        pause(player);
        LoseTest.tapBox(player, ((ScreenPause) ViewGameplay.pauseScreen).skeleton.skeleton, "restart_box");
        // Restarting takes frames, so these are stepped before waiting for play to resume.
        player.frames(60);
        playing(player);
        assertNotSame("the level was loaded again", level, JSONLevelMap.instance);

        pause(player);
        LoseTest.tapBox(player, ((ScreenPause) ViewGameplay.pauseScreen).skeleton.skeleton, "exit_box");
        player.until(() -> !(GameManager.currentView instanceof ViewGameplay));
        assertTrue("quit to the menu: " + GameManager.currentView, !(GameManager.currentView instanceof ViewGameplay));
        player.host.close();
    }

    private static void playing(Player player) {
        // Both conditions are needed: a player manager shows the level is loaded, and a null
        // screen shows no overlay such as pause is open.
        player.until(() -> ViewGameplay.playerManager != null && ViewGameplay.currentScreen == null);
        assertSame(null, ViewGameplay.currentScreen);
    }

    private static void pause(Player player) {
        // The pause button's center is cast to whole pixels for the tap.
        player.tap((int) HUDManager.pauseButton.getCenterX(), (int) HUDManager.pauseButton.getCenterY());
        // assertSame compares references, so the screen shown must be the very pause screen
        // object, not an equal copy.
        assertSame(ViewGameplay.pauseScreen, ViewGameplay.currentScreen);
    }
}
