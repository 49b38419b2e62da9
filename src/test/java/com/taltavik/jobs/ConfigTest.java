/*
 * Checks that the start applies the server's init and remote config to the game's statics. The
 * test restarts once with reopen() and polls for up to 20 seconds until both the offline level
 * wallet and cloud sync are on, because the config is applied on the services' threads. It then
 * asserts cloud sync, the fetched remote config, the interstitial level cap, the wallet's limits,
 * and the feature config string the game keeps. tearDown resets those statics both before and
 * after the test, so values left in the JVM cannot satisfy the wait.
 */
package com.taltavik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.servers.GameServers;

/**
 * At the start the app's init config from the server (the servers' stand-in) is applied
 * (it turns cloud sync on), and the remote config, the server's values over the code's defaults,
 * reaches the game: a served value (interstitials from the first level), and the built-in feature
 * config turns the offline level wallet on with its limits; the game keeps the applied values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ConfigTest {

    @After
    public void tearDown() {
        OfflineLevelWallet.isEnabled = false;
        OfflineLevelWallet.maxOfflineLevelCount = 0;
        OfflineLevelWallet.incrementPerOnlineLevel = 0;
        Game.remoteConfigValues = null;
        CloudSyncManager.enabled = false;
    }

    @Test
    public void theConfigIsAppliedToTheGame() throws Exception {
        // Called first as well, so an earlier test in this JVM cannot have left the wallet or
        // cloud sync on.
        tearDown();
        GameServers.start();
        Player player = new Player();
        player.install();
        player.closeMessage();
        // The start after the first: the host draws its frames on the main looper, so at the first
        // start the app init config's Storage.save goes to a background executor that the services
        // make only later, and the config is dropped (a device draws on another thread).
        player.reopen();
        // The config is applied on the services' threads once the player has consented.
        for (int i = 0; i < 400 && !(OfflineLevelWallet.isEnabled && CloudSyncManager.isEnabled()); i++) Thread.sleep(50);

        assertTrue(CloudSyncManager.isEnabled());
        assertTrue(RemoteConfigManager.isFetched());
        assertEquals(0, Game.interstitialLevelCap);
        assertTrue(OfflineLevelWallet.isEnabled);
        // The limits of 15 levels and 2 per online level come from the built-in feature config.
        assertEquals(15, OfflineLevelWallet.maxOfflineLevelCount);
        assertEquals(2, OfflineLevelWallet.incrementPerOnlineLevel);
        // Game stores the feature config under the same key and with the same string that
        // RemoteConfigManager serves.
        assertEquals(RemoteConfigManager.getConfigString(ExtensionConstants.FEATURE_CONFIG), Game.remoteConfigValues.get(ExtensionConstants.FEATURE_CONFIG));
    }
}
