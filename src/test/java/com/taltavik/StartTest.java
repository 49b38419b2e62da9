/*
 * Drives the game through Host under Robolectric. A first launch runs 60 frames, and the relaunch
 * then acts as the returning player. Frames are stepped until a tabbed view with a tab controller
 * appears or 400 frames pass.
 */
package com.taltavik;

import static org.junit.Assert.assertEquals;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.host.Host;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: a returning player's launch of AndroidLauncher goes through the splash to the level select. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void returningPlayerReachesTheLevelSelect() throws InterruptedException {
        Host host = new Host();
        host.launch();
        for (int frame = 0; frame < 60; frame++) host.frame();
        host.relaunch();
        // "-" means no tab has been seen yet. It stays that way if the view never appears, and the
        // assert then fails.
        String tab = "-";
        for (int frame = 0; frame < 400 && tab.equals("-"); frame++) {
            host.frame();
            if (GameManager.currentView instanceof TabbedViewBase && ((TabbedViewBase) GameManager.currentView).tabController != null) {
                tab = ((TabbedViewBase) GameManager.currentView).tabController.views.get(TabbedViewBase.currentTab).getClass().getSimpleName();
            }
        }
        assertEquals("ViewLevelSelectDynamic", tab);
        host.close();
    }
}
