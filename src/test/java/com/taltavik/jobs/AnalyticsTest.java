/*
 * Checks analytics end to end. GameServers.start() returns the list of batches the analytics
 * endpoint receives. The player reaches level 1, plays 60 frames, and closes the host, which is
 * what schedules the upload. The test then polls that list for up to 30 seconds for the gameplay
 * screen event, and checks that the remote config callback event arrived too.
 */
package com.taltavik.jobs;

import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.servers.GameServers;

/**
 * What the game logs while it runs (the gameplay view's screen event, the remote config
 * callback) is recorded by the services' analytics, queued in batch files, and uploaded when the
 * player leaves the game by the work manager's upload worker to the analytics endpoint (the
 * servers' stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AnalyticsTest {
    /** A fresh process: no upload work of an earlier run in this JVM waits in the work manager. */
    @Before
    public void freshProcess() throws Exception {
        WorkManager work = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        // Cancels every work item tagged ri_analytics, then pruneWork() drops the finished records
        // as well.
        for (WorkInfo info : work.getWorkInfosByTag("ri_analytics").get()) work.cancelWorkById(info.getId());
        work.pruneWork();
    }

    @Test
    public void eventsOfThePlayAreUploadedWhenThePlayerLeaves() throws Exception {
        List<String> batches = GameServers.start().analyticsBatches;

        Player player = new Player();
        player.install();
        player.closeMessage();
        // The player plays level 1 a while (its loading over), then leaves the game.
        player.until(() -> ViewGameplay.currentScreen == null && GameManager.currentView instanceof ViewGameplay);
        player.frames(60);
        player.host.close();

        // The upload runs on the work manager's threads, so the test polls every 50 ms against a
        // 30 s deadline rather than asserting at once.
        long end = System.currentTimeMillis() + 30000;
        // The batches are joined into one string. The leading quote matches the event name as the
        // start of a JSON string.
        while (!String.join("", batches).contains("\"game_view_screen")) {
            assertTrue("no upload with the play's events: " + batches, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // Checked without another wait, so this event must have been uploaded no later than the
        // screen event.
        assertTrue(String.join("", batches).contains("\"remote_config_callback"));
    }
}
