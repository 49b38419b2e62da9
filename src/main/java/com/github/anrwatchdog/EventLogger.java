/*
 * Keeps a static, synchronized ring of formatted lines. log appends from any thread, start resets
 * both the list and the time base, and recent gives RIAnrWatchDog a copy to print.
 */
package com.github.anrwatchdog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * A breadcrumb log of the app's recent lifecycle and ad events, kept so that an ANR report can
 * tell what the app was doing when it hung. Holds the last {@value #CAPACITY} events.
 */
public final class EventLogger {
    static final int CAPACITY = 50;
    private static final ArrayDeque<String> events = new ArrayDeque<>();
    /**
     * Set at class load, so events logged before start() are timed from then.
     */
    private static long startMillis = System.currentTimeMillis();

    private EventLogger() {
    }

    /** Starts a new log (at app start): earlier events are dropped. */
    public static synchronized void start() {
        events.clear();
        startMillis = System.currentTimeMillis();
    }

    /** Records an event with its time since the log started and the thread it happened on. */
    public static synchronized void log(String event) {
        // The oldest line goes first, so the deque never exceeds CAPACITY; the 51st event pushes
        // out the 1st.
        if (events.size() == CAPACITY) events.removeFirst();
        // Lines read like +1520ms [main] followed by the event text.
        events.addLast("+" + (System.currentTimeMillis() - startMillis) + "ms [" + Thread.currentThread().getName() + "] " + event);
    }

    /** The events kept, oldest first. */
    static synchronized List<String> recent() {
        // A copy, so the caller can read it while other threads keep logging.
        return new ArrayList<>(events);
    }
}
