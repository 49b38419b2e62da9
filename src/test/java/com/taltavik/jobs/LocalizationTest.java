/*
 * Switches the game's locale to Italian right after install, then waits until level 1 is in play
 * with no screen over it. It opens the pause screen with the back key and checks that the quit
 * prompt and a looked-up word come out in Italian. The locale is a static setting, so it is put
 * back to English after the test.
 */
package com.taltavik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * With a language chosen (LocalizationManager.setLocale; the game has no language menu,
 * it starts in English), the screens built afterwards show that language's strings from its
 * locale file: the pause screen of the level, opened with the back key, holds its quit prompt in
 * Italian, and the mission name's word too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class LocalizationTest {

    @After
    public void tearDown() {
        LocalizationManager.currentLocale = LocalizationManager.locale.english;
    }

    @Test
    public void theLevelShowsTheChosenLanguage() {
        Player player = new Player();
        player.install();
        // The locale is set while level 1 is still loading, so the pause screen built later takes
        // its strings from the Italian locale.
        LocalizationManager.setLocale(LocalizationManager.locale.italy);
        // No screen over a gameplay view means the loading screen is gone and the level is in
        // play, so the back key reaches the level itself.
        player.until(() -> ViewGameplay.currentScreen == null && GameManager.currentView instanceof ViewGameplay);

        // A key press is sent as a down event followed by an up event on the game's Android view.
        player.host.graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.host.graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Thirty frames give the game time to handle the key and build the pause screen before it
        // is checked.
        player.frames(30);

        assertTrue("no pause screen: " + ViewGameplay.currentScreen, ViewGameplay.currentScreen instanceof ScreenPause);
        assertEquals("TORNARE ALLA SCHERMATA INIZIALE? PERDERAI QUESTI POTENZIAMENTI",
                ((ScreenPause) ViewGameplay.currentScreen).homePopUp.quitText.text);
        assertEquals("MISSIONE", LocalizationManager.localize("Mission"));
    }
}
