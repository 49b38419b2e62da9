/*
 * Formats the shop's timers for display. Every formatter first cuts the value to whole seconds and
 * clamps it at zero. It then splits the seconds into units and pads or labels them, with twoDigits
 * supplying the zero padding.
 */
package com.taltavik.newgameproject.shop;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Time helpers for the shop and the timers beside it (item builds, loot crates, stamina, mission
 * limits). Durations come in milliseconds or seconds; a duration that has already run out (a
 * negative one) is shown as zero.
 */
public class Time {

    public static long toSeconds(long millis) {
        // Integer division drops the remainder, so 1999 ms gives 1 and -500 gives 0.
        return millis / 1000;
    }

    /**
     * Hours, minutes and seconds, e.g. 3725000 gives "01:02:05"; the hours are not wrapped at a
     * day.
     */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, toSeconds(millis));
        // Hours are padded but not capped, so 100 hours or more prints three digits.
        return twoDigits(seconds / 3600) + ":" + twoDigits((seconds / 60) % 60) + ":" + twoDigits(seconds % 60);
    }

    /**
     * Minutes and seconds, e.g. 125 gives "02:05".
     */
    public static String formatSeconds(int seconds) {
        seconds = Math.max(0, seconds);
        // Minutes grow past two digits in the same way: 6000 seconds gives "100:00".
        return twoDigits(seconds / 60) + ":" + twoDigits(seconds % 60);
    }

    /**
     * A time limit in words, e.g. 150 gives "2 min 30 sec" and 60 gives "1 min".
     */
    public static String formatTime(int seconds) {
        seconds = Math.max(0, seconds);
        int minutes = seconds / 60;
        int rest = seconds % 60;
        if (minutes == 0) {
            return rest + " sec";
        }
        if (rest == 0) {
            return minutes + " min";
        }
        return minutes + " min " + rest + " sec";
    }

    /**
     * A build time as its two largest units, e.g. 5400000 gives "1h 30m", 65000 gives "1m 5s" and
     * 0 gives "0s".
     */
    public static String format(long millis) {
        // Each unit is taken modulo the next larger one. So 90061000 ms (1 d 1 h 1 m 1 s) shows
        // only "1d 1h", and the lower units are dropped.
        long seconds = Math.max(0, toSeconds(millis));
        long days = seconds / 86400;
        long hours = (seconds / 3600) % 24;
        long minutes = (seconds / 60) % 60;
        long secs = seconds % 60;
        if (days > 0) {
            return days + "d " + hours + "h";
        } else if (hours > 0) {
            return hours + "h " + minutes + "m";
        } else if (minutes > 0) {
            return minutes + "m " + secs + "s";
        }
        return secs + "s";
    }

    /**
     * The current local time in the same year_month_day order as the platform's dates, to the
     * second.
     */
    public static String getCurrentTimeString() {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // calls; it uses the device's default time zone.
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(Calendar.getInstance().getTime());
    }

    public static String twoDigits(long value) {
        return value < 10 ? "0" + value : "" + value;
    }
}
