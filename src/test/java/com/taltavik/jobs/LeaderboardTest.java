package com.taltavik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The leaderboard tab: the player's best scores per mission, saved when levels were cleared, go to
 * the scores server (a local stand-in) and come back on the mission panels: a mission where the
 * player beats the leader shows the player's name and best on a golden panel, another shows the
 * leader and, under "You", the player's saved best.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class LeaderboardTest {
    private static final String DEFAULT_URL = ViewLeaderBoard.scoresUrl;
    private HttpServer server;
    private volatile String submitted;

    @After
    public void tearDown() {
        ViewLeaderBoard.scoresUrl = DEFAULT_URL;
        ViewLeaderBoard.scoreData = null;
        server.stop(0);
    }

    @Test
    public void savedBestScoresAreShownPerMission() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String path = java.net.URI.create(ViewLeaderBoard.scoresUrl).getPath();
        ViewLeaderBoard.scoresUrl = "http://scores.example:" + server.getAddress().getPort() + path;
        server.createContext(path, exchange -> {
            submitted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // name|extra|mission|score per entry, then the player's rank per mission.
            byte[] answer = "Ace|x|1|1000|Zed|x|2|2000-2|2".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();

        Player player = new Player();
        player.install();
        // Results as the level-clear screen saves them: best 1500 on mission 1, 300 on mission 2.
        Storage.putString("levelTopScores", "{0=1500, 1=300}");
        Storage.putString("challengeTutShown", "true");
        TabbedViewBase tabs = player.reopen();

        player.tap(599, 1221); // leaderboard tab
        ViewLeaderBoard board = (ViewLeaderBoard) tabs.tabController.views.get(TabbedViewBase.currentTab);
        assertTrue(submitted, submitted.contains("submitScore=1|1500;2|300;"));
        LeaderBoardPanel first = (LeaderBoardPanel) board.panels.get(0);
        LeaderBoardPanel second = (LeaderBoardPanel) board.panels.get(1);
        assertEquals(1, first.rank);
        assertEquals(first.goldenPanelId, first.panelState);
        assertEquals(1500, first.score);
        assertEquals("Zed", second.playerName);
        assertEquals(2000, second.score);
        assertEquals(second.normalPanelId, second.panelState);
        assertEquals(300, PlayerDataManager.getLevelTopScore(second.index));
        player.host.close();
    }
}
