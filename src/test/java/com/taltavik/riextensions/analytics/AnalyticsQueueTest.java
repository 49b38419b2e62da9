/*
 * Checks two rules of the analytics queue: events logged before set-up are held and then
 * forwarded, and an upload batch stays on disk until the endpoint accepts it. A loopback HTTP
 * server plays the endpoint. Its reply code comes from status, and each handled request increments
 * requests. settle polls that counter together with the WorkManager state of work tagged
 * "ri_analytics". tearDown resets the SDK's static fields so the next test in the same JVM does
 * not inherit them.
 */
package com.taltavik.riextensions.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.sun.net.httpserver.HttpServer;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The analytics queue's rules that the job test (AnalyticsTest) does not reach: events logged
 * before set-up are held and then sent on, a batch whose upload the endpoint refuses stays queued
 * for the next try, one it takes leaves the queue.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsQueueTest {
    private HttpServer server;
    /**
     * Reply code the handler sends; 200 accepts a batch, and the test sets 500 to refuse one.
     */
    private final AtomicInteger status = new AtomicInteger(200);
    /**
     * Incremented only after the reply is sent and the exchange closed, so a count of n means n
     * uploads already got their answer.
     */
    private final AtomicInteger requests = new AtomicInteger();

    @After
    public void tearDown() {
        WorkManagerHelper.cancelNonRunningWork("ri_analytics");
        server.stop(0);
        // Each executor is stopped, and the static field is nulled, so no stopped executor is left
        // behind for the next test.
        AnalyticsManager.shutdownExecutor();
        if (RIAnalyticsAgentRoomDBClient.executor != null) {
            RIAnalyticsAgentRoomDBClient.executor.shutdownNow();
            RIAnalyticsAgentRoomDBClient.executor = null;
        }
        RIAnalyticsDBManager.close();
        RIAnalyticsAgent.init();
        RIAnalyticsAgent.inFlight.clear();
        ExtensionManager.activityContext = null;
        ExtensionManager.idsDict = null;
        Gdx.app = null;
        Utility.extensionPrefs = null;
    }

    @Test
    public void aRefusedBatchStaysQueuedAndATakenOneLeaves() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the upload URL; backlog 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/collect", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // Length -1 sends the reply code with no body.
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
            requests.incrementAndGet();
        });
        server.start();
        AndroidApplication activity = Robolectric.buildActivity(AndroidApplication.class).create().get();
        DictionaryKeyValue ids = new DictionaryKeyValue();
        ids.put("analyticsUploadUrl", "http://localhost:" + server.getAddress().getPort() + "/collect");
        Gdx.app = activity;
        ExtensionManager.initEarly(activity);
        ExtensionManager.init(activity, ids, null);
        // Leftover work is cancelled and finished records are pruned, so settle sees only this
        // test's uploads.
        WorkManagerHelper.cancelNonRunningWork("ri_analytics");
        WorkManager.getInstance(activity).pruneWork();
        RIAnalyticsAgent.init();
        // Events logged before the analytics are set up wait in a queue of 50; the 51st sends them on.
        AnalyticsManager.reset();
        for (int i = 0; i <= 50; i++) AnalyticsManager.logGameEvent("held" + i, new DictionaryKeyValue(), true);
        // Shutting down and awaiting lets every queued logging task finish before pending is
        // counted; the loop above ran for i = 0 to 50, giving 51 events.
        AnalyticsManager.executor.shutdown();
        AnalyticsManager.executor.awaitTermination(20, TimeUnit.SECONDS);
        assertEquals("the held events went on", 51, RIAnalyticsAgent.pending.stream().filter(e -> e.name.startsWith("held")).count());
        RIAnalyticsAgent.reset();
        RIAnalyticsAgent.initialize();
        File queue = RIAnalyticsAgent.getCacheDir();
        HashMap<String, String> params = new HashMap<>();
        params.put("weapon", "laser");

        // With the endpoint refusing, settle waits for the first request and for no work to be
        // running before the files in the cache directory are counted.
        status.set(500);
        RIAnalyticsAgent.logEvent("shot", params, null);
        RIAnalyticsAgent.onPause();
        settle(activity, 1);
        RIAnalyticsAgent.onPause();
        assertEquals("the refused batch waits for the next try", 1, queue.listFiles().length);

        status.set(200);
        // Before the retry, leftover work is cancelled and inFlight is emptied; settle then waits
        // for a total of 2 requests, one past the refused one.
        WorkManagerHelper.cancelNonRunningWork("ri_analytics");
        RIAnalyticsAgent.inFlight.clear();
        RIAnalyticsAgent.onPause();
        settle(activity, 2);
        RIAnalyticsAgent.onPause();
        assertEquals(0, queue.listFiles().length);
    }

    /** Waits until the endpoint had the requests and no upload work runs. */
    private void settle(AndroidApplication activity, int count) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            boolean running = false;
            for (WorkInfo info : WorkManager.getInstance(activity).getWorkInfosByTag("ri_analytics").get()) {
                running |= info.getState() == WorkInfo.State.RUNNING;
            }
            // Only RUNNING work holds the wait; enqueued or finished work does not.
            if (requests.get() >= count && !running) return;
            // Polls every 50 ms and fails once the 20-second deadline set above has passed.
            assertTrue("upload did not happen in time", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
