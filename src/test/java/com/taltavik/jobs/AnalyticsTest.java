package com.taltavik.jobs;

import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.sun.net.httpserver.HttpServer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 14: what the game logs while it runs (the gameplay view's screen event, the remote config
 * callback) is recorded by the services' analytics, queued in batch files, and uploaded when the
 * player leaves the game by the work manager's upload worker to the analytics endpoint that the
 * launcher's setting names (here a local stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AnalyticsTest {
    private HttpServer server;
    /** The decoded event batches the endpoint received. */
    private final List<String> batches = new CopyOnWriteArrayList<>();

    /** A fresh process: no upload work of an earlier run in this JVM waits in the work manager. */
    @Before
    public void freshProcess() throws Exception {
        WorkManager work = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        for (WorkInfo info : work.getWorkInfosByTag("ri_analytics").get()) work.cancelWorkById(info.getId());
        work.pruneWork();
    }

    @After
    public void tearDown() {
        System.clearProperty("analytics.upload.url");
        if (server != null) server.stop(0);
    }

    @Test
    public void eventsOfThePlayAreUploadedWhenThePlayerLeaves() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/analytics", exchange -> {
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                if (field.startsWith("events=")) batches.add(new Base64EncoderAndroid().decode(URLDecoder.decode(field.substring(7), "UTF-8")));
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("analytics.upload.url", "http://analytics.example:" + server.getAddress().getPort() + "/analytics");

        Player player = new Player();
        player.install();
        // The player plays level 1 a while (its loading over), then leaves the game.
        player.until(() -> ViewGameplay.currentScreen == null && GameManager.currentView instanceof ViewGameplay);
        player.frames(60);
        player.host.close();

        long end = System.currentTimeMillis() + 30000;
        while (!String.join("", batches).contains("\"game_view_screen")) {
            assertTrue("no upload with the play's events: " + batches, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        assertTrue(String.join("", batches).contains("\"remote_config_callback"));
    }
}
