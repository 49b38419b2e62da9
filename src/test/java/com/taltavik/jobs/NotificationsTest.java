/*
 * Two notification checks. The first schedules one local notification from a config string and
 * closes the game. It then takes the next alarm from Robolectric's alarm manager shadow, fires its
 * pending intent, and idles the main looper until the notification manager shadow holds a
 * notification with the expected title. The second starts the game servers and waits for the
 * current view to hold a subview whose id is the hash of the push message's dialog key, which
 * shows the message's action ran.
 */
package com.taltavik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.os.Looper;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.servers.GameServers;

/**
 * Notifications: the game sets an alarm for each local notification of the remote
 * config's notificationConfig; when the alarm goes off with the game closed, AlarmReceiver shows
 * the notification. A push message in the server's answer (the servers' stand-in) reaches the
 * game at its start and runs its action (a dialog).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class NotificationsTest {

    @Test
    public void scheduledNotificationFiresThroughAlarmReceiver() throws Exception {
        Player player = new Player();
        player.install();
        // Read before scheduling, so the alarm should trigger at about this moment plus the
        // 3600-second delay.
        long now = System.currentTimeMillis();
        // What the game does with the remote config's notificationConfig.
        NotificationManager.scheduleFromConfig("{\"notifications\":[{\"id\":7,\"title\":\"Free coins\",\"content\":\"Your reward is waiting\",\"delay\":3600}]}");
        // Closing the game before the alarm fires checks that the receiver works without the game
        // running.
        player.host.close();

        Context context = RuntimeEnvironment.getApplication();
        android.app.NotificationManager notifications = context.getSystemService(android.app.NotificationManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The 3600-second delay is 3,600,000 ms. The one-minute tolerance absorbs the time between
        // reading now and scheduling.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 3600_000) < 60_000);
        // Sends the alarm's pending intent, as the alarm manager would at trigger time.
        alarm.operation.send();
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Up to 500 rounds of idling the main looper with a 10 ms sleep, about five seconds,
        // because the notification can appear only after work posted by the receiver has run.
        for (int i = 0; i < 500 && shown.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            shown = shadowOf(notifications).getAllNotifications();
        }
        assertEquals(1, shown.size());
        assertEquals("Free coins", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushMessageFromTheServerReachesTheGame() throws Exception {
        GameServers.start();
        Player player = new Player();
        player.install();
        // The dialog's view id is the hashed key, and the check below matches subview ids against
        // it.
        int dialogId = PlatformService.hashStringKey("Double coins weekend");
        // The push message is handled on a thread that waits in one-second steps for the server
        // feedback.
        BooleanSupplier shown = () -> {
            GameView view = GameManager.currentView;
            // Only direct subviews of the current view are scanned, and a null current view counts
            // as not shown.
            for (int j = 0; view != null && j < view.getSubViews().size(); j++) if (((GameView) view.getSubViews().get(j)).viewId == dialogId) return true;
            return false;
        };
        player.until(shown);
        // until stops quietly on timeout, so the condition is checked once more here to fail the
        // test.
        assertTrue(shown.getAsBoolean());
        player.host.close();
    }
}
