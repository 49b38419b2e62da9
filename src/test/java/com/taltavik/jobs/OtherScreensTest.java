package com.taltavik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.views.ViewCredits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The screens that the home opens besides the tabs: the credits button of the level select opens
 * the credits, whose privacy button shows the privacy settings and whose back button returns to
 * the tabbed home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class OtherScreensTest {

    @Test
    public void creditsOpenFromTheLevelSelectAndGoBack() throws InterruptedException {
        Player player = new Player();
        player.install();
        player.reopen();

        player.tap(50, 364); // credits
        assertTrue(String.valueOf(GameManager.currentView), GameManager.currentView instanceof ViewCredits);
        // A quick tap: down and up reach the game before the dialog it opens shows.
        player.host.touch(MotionEvent.ACTION_DOWN, 612, 64); // privacy
        player.host.touch(MotionEvent.ACTION_UP, 612, 64);
        player.frames(40);
        ShadowLooper.idleMainLooper();
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(privacy);
        assertEquals("Privacy settings", shadowOf(privacy).getTitle().toString());
        privacy.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Close"
        ShadowLooper.idleMainLooper();

        player.tap(100, 90); // back
        assertTrue(String.valueOf(GameManager.currentView), GameManager.currentView instanceof TabbedViewBase);
        player.host.close();
    }
}
