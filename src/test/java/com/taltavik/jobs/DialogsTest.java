/*
 * Exercises services the start brings up, each in a fresh test process state. Utility's cached
 * preferences are cleared before each test. The consent test launches the host without install(),
 * answers the dialog by tapping its Decline coordinates, and relaunches to check that the dialog
 * stays away. The other tests drive platform events directly: a music volume change with a
 * settings notification, HDMI plug broadcasts delivered by idling the main looper, and a five-star
 * rating at a level clear that starts the store activity. recorded() gathers analytics events from
 * both the in-memory queue and the batch files.
 */
package com.taltavik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import com.taltavik.ext_gamemanager.buttonScanner.ButtonScanner;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * The services' dialogs and platform handlers as the start brings them up. The consent
 * (GDPR) dialog asks on a fresh install and the choice is kept for the next starts; the volume
 * observer reports a change of the music volume to analytics; a TV screen plugged in turns the
 * remote's button scanner on; the rate-me prompt of a level clear sends five stars to the store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class DialogsTest {

    /** A fresh process: the services keep no preferences of an earlier run in this JVM. */
    @Before
    public void freshProcess() {
        // The three preference handles are static, so they would otherwise carry one test's
        // consent or stats into the next.
        Utility.extensionPrefs = null;
        Utility.appPrefs = null;
        Utility.workerStatsPrefs = null;
    }

    @Test
    public void theConsentDialogAsksOnceAndTheChoiceIsKept() throws InterruptedException {
        Player player = new Player();
        player.host.launch();
        // Gives the launch 20 frames, enough for the first-start dialog to be showing.
        player.frames(20);
        // describeDialog() lists the title and each button with its tap coordinates. It also
        // serves as the failure message, so a mismatch shows the actual dialog.
        assertTrue(player.host.describeDialog(), player.host.describeDialog().startsWith("\"Your data\" [Accept at 564,277] [Decline at 436,277]"));
        player.tap(436, 277);
        assertNull(player.host.dialog());
        assertFalse(ExtensionManager.userConsent);

        // A relaunch starts again with the saved choice. No dialog after 60 frames and consent
        // still false shows the decline was read back.
        player.host.relaunch();
        player.frames(60);
        assertNull(player.host.describeDialog());
        assertFalse(ExtensionManager.userConsent);
    }

    @Test
    public void aVolumeChangeIsReported() throws Exception {
        Player player = new Player();
        player.install();
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Sets the volume to 3, or to 4 if it is already 3, so the value always changes.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 3 ? 4 : 3, 0);
        // The change is announced on the system settings URI, which is what wakes the volume
        // observer.
        context.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);

        // The observer reports once the volume has rested for two seconds.
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms for up to 10 s, well past the two-second rest.
        while (!recorded().contains("\"volume_adjusted")) {
            assertTrue("no volume event", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // The reported volume is the stream's current level written as a JSON string.
        assertTrue(recorded().contains("\"volume\":\"" + audio.getStreamVolume(AudioManager.STREAM_MUSIC) + "\""));
    }

    @Test
    public void aTvScreenPluggedInTurnsTheButtonScannerOn() {
        Player player = new Player();
        player.install();
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        // Idling the main looper delivers the broadcast before the flag is checked. The test also
        // checks that a state of false turns the scanner back off.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ButtonScanner.enabled);
        context.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ButtonScanner.enabled);
    }

    @Test
    public void fiveStarsOnTheRatingPromptOpenTheStorePage() {
        Player player = new Player();
        player.install();
        // As the config's "rateMeLevel" would set them: the prompt from level 1 on, at each launch.
        Game.rateMeMinLevel = 0;
        Game.rateAppInterval = 1;
        player.playLevel();
        // Waits for the level clear screen with its prompt up. The assert that follows tells a
        // timeout apart from the prompt showing.
        player.until(() -> ViewGameplay.currentScreen == ViewGameplay.levelClearScreen && ViewGameplay.levelClearScreen.ratingPromptActive);
        assertTrue("the prompt shows on the clear", ViewGameplay.levelClearScreen.ratingPromptActive);
        player.tap(475, 690); // the fifth star
        assertEquals(5, ViewGameplay.levelClearScreen.userRating);
        player.tap(358, 816); // submit
        Context context = RuntimeEnvironment.getApplication();
        // The store intent is the next activity the application started.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        // rateApp is stored as "rated". The "NA" default covers a key that was never set.
        assertEquals("rated", Storage.getString("rateApp", "NA"));
        assertFalse(ViewGameplay.levelClearScreen.ratingPromptActive);
    }

    /** The analytics events recorded so far: those waiting and those written to batch files. */
    private static String recorded() throws Exception {
        StringBuilder all = new StringBuilder();
        // The pending list is locked while it is read because it is shared with the threads that
        // record events.
        synchronized (RIAnalyticsAgent.pending) {
            for (RIAnalyticsAgent.AnalyticsEvent event : RIAnalyticsAgent.pending) all.append(event.toJson());
        }
        // listFiles() returns null when the cache directory does not exist, which the loop
        // condition guards against.
        File[] files = RIAnalyticsAgent.getCacheDir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) all.append(new String(Files.readAllBytes(files[i].toPath())));
        return all.toString();
    }
}
