package com.taltavik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.cloudsync2.ViewCloudSyncConflict;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Job 10, saves: the coins the player earns are written to the game's preferences and read back at
 * the next start. With cloud sync on, each start uploads the save to the cloud sync server (a local
 * stand-in); when the server reports another device's data the conflict view opens, and the cloud
 * copy the player picks there is downloaded and restored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SavesTest {
    private static final String DEFAULT_URL = CloudSyncUtils.cloudSyncUrl;
    private HttpServer server;
    private volatile boolean conflict;
    /** The first save uploaded: the copy the server keeps. */
    private volatile byte[] cloudCopy;

    @After
    public void tearDown() {
        CloudSyncUtils.cloudSyncUrl = DEFAULT_URL;
        CloudSyncManager.enabled = false;
        server.stop(0);
    }

    @Test
    public void progressIsKeptAndThePickedCloudCopyIsRestored() throws Exception {
        startCloudServer();
        Player player = new Player();
        player.install();
        PlayerWallet.addCurrency(500, 0);
        PlayerWallet.clearBalances(); // the process ends: nothing stays in memory
        // The app's config turns cloud sync on (its config server is https only, with no stand-in).
        CloudSyncManager.enabled = true;
        player.reopen();
        assertEquals(500, PlayerWallet.getBalance(0));
        waitFor(player, () -> cloudCopy != null);

        // The coins are spent on this device; at the next start the server reports the other copy.
        PlayerWallet.spend(500, 0);
        conflict = true;
        player.host.relaunch();
        waitFor(player, () -> ExtensionGDX.currentView instanceof ViewCloudSyncConflict
                && ((ViewCloudSyncConflict) ExtensionGDX.currentView).skeleton.animationIndex == ((ViewCloudSyncConflict) ExtensionGDX.currentView).panelIdleEventId);
        player.tap(478, 727); // the cloud card's button
        waitFor(player, () -> ExtensionGDX.currentView == null && PlayerWallet.getBalance(0) == 500);
        player.host.close();
    }

    private static void waitFor(Player player, BooleanSupplier until) {
        for (long end = System.currentTimeMillis() + 30000; !until.getAsBoolean(); player.frames(1)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** The cloud sync server: keeps the first save, then reports a conflict and serves the kept copy. */
    private void startCloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://cloud-sync.example:" + server.getAddress().getPort();
        CloudSyncUtils.cloudSyncUrl = base + "/cloudSync/index.php";
        server.createContext("/cloudSync/index.php", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String answer = "{\"status\":\"ok\"}";
            if (body.contains("\"selectedData\"") && body.contains("\r\n\r\ncloud\r\n")) {
                answer = "{\"status\":\"latestDataPresentOnServer\",\"url\":\"" + base + "/save.zip\",\"filesize\":" + cloudCopy.length + "}";
            } else if (conflict) {
                answer = "{\"status\":\"multipleDevicesDetected\",\"playerInfo\":{\"currentData\":[{\"key\":\"Coins\",\"value\":\"0\"}],"
                        + "\"cloudData\":[{\"key\":\"Coins\",\"value\":\"500\"}]}}";
            } else if (cloudCopy == null) {
                int at = body.indexOf("PK\u0003\u0004");
                cloudCopy = body.substring(at, body.indexOf("\r\n--*****", at)).getBytes(StandardCharsets.ISO_8859_1);
            }
            send(exchange, answer.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/save.zip", exchange -> send(exchange, cloudCopy));
        server.start();
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
