/*
 * Posts a rival score to the scores server under another device id, then seeds the local best
 * scores, reopens the game and opens the leaderboard tab. It waits for the server's answer to fill
 * the first mission panel, then checks both panels. The player's 1500 leads mission 1 on the
 * golden panel. The other device's 2000 tops mission 2, which puts the player at rank 2 there on a
 * normal panel. The fetched scores are static, so they are cleared after the test.
 */
package com.taltavik.jobs;

import static org.junit.Assert.assertEquals;

import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewLeaderBoard;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewLeaderBoard.LeaderBoardPanel;
import com.taltavik.platform.Storage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.servers.GameServers;

/**
 * The leaderboard tab: the player's best scores per mission, saved when levels were cleared, go to
 * the scores server (the servers' stand-in) and come back on the mission panels: a mission where
 * the player leads shows the player's best on a golden panel, one where another player (here a
 * score sent from another device) scored more shows that leader, and the player's rank there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class LeaderboardTest {

    @After
    public void tearDown() {
        // The leaderboard keeps its fetched scores in a static field, and clearing it stops one
        // test's server answer from showing up in a later test in the same JVM.
        ViewLeaderBoard.scoreData = null;
    }

    @Test
    public void savedBestScoresAreShownPerMission() throws Exception {
        // The server must be running before both the other device's post below and the game's own
        // leaderboard request.
        GameServers.start();
        HttpURLConnection other = (HttpURLConnection) new URL("https://scores.example/Leaderboards/skyforcetwo.php").openConnection();
        other.setDoOutput(true);
        try (OutputStream out = other.getOutputStream()) {
            // Its submitScore entry carries the 2000 and the name Zed that the second panel is
            // later expected to show.
            out.write("&UUID=another-device&fname=Zed&responseEntriesCount=3&levelEntriesCount=2&submitScore=2|2000;".getBytes(StandardCharsets.UTF_8));
        }
        // A 200 shows the server accepted the other device's score before the game asks for the
        // board.
        assertEquals(200, other.getResponseCode());

        Player player = new Player();
        player.install();
        player.closeMessage();
        // Results as the level-clear screen saves them: best 1500 on mission 1, 300 on mission 2.
        Storage.putString("levelTopScores", "{0=1500, 1=300}");
        // Both keys are written before the reopen, so the relaunched game reads them from storage
        // when it builds the home.
        Storage.putString("challengeTutShown", "true");
        TabbedViewBase tabs = player.reopen();

        player.tap(599, 1221); // leaderboard tab
        ViewLeaderBoard board = (ViewLeaderBoard) tabs.tabController.views.get(TabbedViewBase.currentTab);
        // The panels fill only once the server answers, so frames run until the first panel's
        // score is positive. Reading earlier would see zeros.
        player.until(() -> ((LeaderBoardPanel) board.panels.get(0)).score > 0);
        LeaderBoardPanel first = (LeaderBoardPanel) board.panels.get(0);
        LeaderBoardPanel second = (LeaderBoardPanel) board.panels.get(1);
        assertEquals(1, first.rank);
        assertEquals(first.goldenPanelId, first.panelState);
        assertEquals(1500, first.score);
        assertEquals("Zed", second.playerName);
        assertEquals(2000, second.score);
        assertEquals(2, second.rank);
        assertEquals(second.normalPanelId, second.panelState);
        // The player's own 300 on mission 2 stays saved even though that panel shows the leader's
        // score.
        assertEquals(300, PlayerDataManager.getLevelTopScore(second.index));
        player.host.close();
    }
}
