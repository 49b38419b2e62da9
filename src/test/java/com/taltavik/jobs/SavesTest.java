package com.taltavik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.ViewCloudSyncConflict;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import standin.servers.GameServers;

/**
 * Saves: the coins the player earns are written to the game's preferences and read back at
 * the next start. The app's config (from the servers' stand-in) turns cloud sync on: each start
 * uploads the save to the cloud sync server, which keeps it; when the same player's second device
 * uploads its own save, the server reports the conflict, the conflict view opens, and the cloud
 * copy the player picks there is downloaded and restored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SavesTest {

    @After
    public void tearDown() {
        CloudSyncManager.enabled = false;
    }

    @Test
    public void progressIsKeptAndThePickedCloudCopyIsRestored() throws Exception {
        GameServers.start();
        Player player = new Player();
        player.install();
        player.closeMessage();
        PlayerWallet.addCurrency(500, 1);
        PlayerWallet.clearBalances(); // the process ends: nothing stays in memory
        player.reopen();
        assertEquals(500, PlayerWallet.getBalance(1));
        waitFor(player, () -> CloudSyncManager.isEnabled() && String.valueOf(CloudSyncManager.lastResponse).contains("\"ok\""));

        // The player's second device, with its own installation id, has no coins.
        PlayerWallet.spend(500, 1);
        Utility.riUuid = null;
        Utility.saveExtensionString("RI_UUID", "second-device");
        player.host.relaunch();
        waitFor(player, () -> ExtensionGDX.currentView instanceof ViewCloudSyncConflict
                && ((ViewCloudSyncConflict) ExtensionGDX.currentView).skeleton.animationIndex == ((ViewCloudSyncConflict) ExtensionGDX.currentView).panelIdleEventId);
        player.tap(478, 727); // the cloud card's button
        waitFor(player, () -> ExtensionGDX.currentView == null && PlayerWallet.getBalance(1) == 500);
        assertTrue("the restore kept the non-cloud prefs saved for the restart",
                !Utility.getStringPrefByName("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", "").isEmpty());
        player.host.close();
    }

    private static void waitFor(Player player, BooleanSupplier until) {
        for (long end = System.currentTimeMillis() + 30000; !until.getAsBoolean(); player.frames(1)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
