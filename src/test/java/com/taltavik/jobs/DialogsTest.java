package com.taltavik.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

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
 * Job 16: the services' dialogs and platform handlers as the start brings them up. The consent
 * (GDPR) dialog asks on a fresh install and the choice is kept for the next starts; the volume
 * observer reports a change of the music volume to analytics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class DialogsTest {

    /** A fresh process: the services keep no preferences of an earlier run in this JVM. */
    @Before
    public void freshProcess() {
        Utility.extensionPrefs = null;
        Utility.appPrefs = null;
        Utility.workerStatsPrefs = null;
    }

    @Test
    public void theConsentDialogAsksOnceAndTheChoiceIsKept() throws InterruptedException {
        Player player = new Player();
        player.host.launch();
        player.frames(20);
        assertTrue(player.host.describeDialog(), player.host.describeDialog().startsWith("\"Your data\" [Accept at 564,277] [Decline at 436,277]"));
        player.tap(436, 277);
        assertNull(player.host.dialog());
        assertFalse(ExtensionManager.userConsent);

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
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 3 ? 4 : 3, 0);
        context.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);

        // The observer reports once the volume has rested for two seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!recorded().contains("\"volume_adjusted")) {
            assertTrue("no volume event", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        assertTrue(recorded().contains("\"volume\":\"" + audio.getStreamVolume(AudioManager.STREAM_MUSIC) + "\""));
    }

    /** The analytics events recorded so far: those waiting and those written to batch files. */
    private static String recorded() throws Exception {
        StringBuilder all = new StringBuilder();
        synchronized (RIAnalyticsAgent.pending) {
            for (RIAnalyticsAgent.AnalyticsEvent event : RIAnalyticsAgent.pending) all.append(event.toJson());
        }
        File[] files = RIAnalyticsAgent.getCacheDir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) all.append(new String(Files.readAllBytes(files[i].toPath())));
        return all.toString();
    }
}
