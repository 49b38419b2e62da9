/*
 * Follows the ad flow in one test. After reopen() the "start" interstitial must already be loaded.
 * The test waits out AdManager's first-ad interval counted from ExtensionManager.initTime, taps
 * level 1, and checks that lastAdShownTime moved forward by the time gameplay runs. It then
 * requests a rewarded ad directly and waits for the reward flag in Storage.
 */
package com.taltavik.jobs;

import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.jsonGeneratedLevels.ViewLevelSelectDynamic;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.servers.GameServers;

/**
 * Ads: AdManager loads the ads of the waterfalls in the app's server config (the servers'
 * stand-in) from the ad stand-ins. The servers' remote config lets interstitials show from the
 * first level: once the session's first-ad interval has passed, going from the level select into a
 * level shows the "start" interstitial first, and the level opens when it closes; a rewarded video
 * watched to the end has the game pay its reward.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class AdsTest {

    /**
     * until() can stop without its condition. The assert makes a wait that ended early fail here,
     * not at a later and less telling assertion.
     */
    private static void waitFor(Player player, BooleanSupplier until) {
        player.until(until);
        assertTrue(until.getAsBoolean());
    }

    @Test
    public void interstitialShowsBetweenViewsAndRewardedVideoPays() throws Exception {
        GameServers.start();
        Player player = new Player();
        player.install();
        player.closeMessage();
        TabbedViewBase tabs = player.reopen();
        assertTrue(AdManager.isAdLoaded("start"));
        // firstAdIntervalSec is in seconds and initTime is in milliseconds, hence the × 1000. An
        // interval of 30, for example, needs more than 30000 ms since init.
        waitFor(player, () -> System.currentTimeMillis() - ExtensionManager.initTime > AdManager.firstAdIntervalSec * 1000L);
        // Taken before the tap, so any interstitial shown on the way into the level leaves a later
        // time.
        long before = AdManager.lastAdShownTime;

        // The current tab's view is the level select, and its first level button is level 1.
        GUIObjectAnimated level1 = ((ViewLevelSelectDynamic) tabs.tabController.views.get(TabbedViewBase.currentTab)).levelButtons[0];
        player.tap((int) level1.getCenterX(), (int) level1.getCenterY());
        // The level has opened once gameplay is current with a player manager and no overlay
        // screen.
        waitFor(player, () -> GameManager.currentView instanceof ViewGameplay && ViewGameplay.currentScreen == null && ViewGameplay.playerManager != null);
        assertTrue(AdManager.lastAdShownTime > before);

        assertTrue(AdManager.isAdLoaded("video1"));
        Game.showRewardedAd("saveMeAd", null, "SaveMe"); // as the save-me screen's video button does
        // The reward is recorded as "1" under profile_reward_saveMeAd. The default "0" covers a
        // key that is not set yet.
        waitFor(player, () -> Storage.getString("profile_reward_saveMeAd", "0").equals("1"));
        player.host.close();
    }
}
