/*
 * Decides, each time a level is cleared, whether to show the notification question. It keeps the
 * levels already asked in Storage under ASKED_KEY as a comma-separated list.
 */
package com.taltavik.platform;

/**
 * Asks the player to allow notifications after a level is cleared, when the remote config's
 * condition says so. The condition lists the level numbers after which to ask, separated by
 * commas (e.g. "3,8,15"); with no condition the player is not asked. Each level asks once. The
 * answer comes back to GameManager.onUserSelection under CANVAS_ID; "Allow" (state 0) turns the
 * notifications on.
 */
public class PostNotificationRuntimePermissionManager {

    public static final int CANVAS_ID = 2031;
    public static final String ASKED_KEY = "postNotificationPermissionAsked";

    public static String condition;

    public static void setCondition(String newCondition) {
        condition = newCondition;
    }

    public static boolean isConditionMet(int level) {
        if (condition == null || condition.trim().isEmpty()) {
            return false;
        }
        String[] levels = condition.split(",");
        for (int i = 0; i < levels.length; i++) {
            // Entries are trimmed and compared as text, so "3, 8" matches level 8, but "08" does
            // not.
            if (levels[i].trim().equals(String.valueOf(level))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the question when the condition names this level and it was not asked at this level
     * before.
     */
    public static void requestIfNeeded(int level) {
        if (!isConditionMet(level)) {
            return;
        }
        // Wrapping the stored list in commas lets one contains call match whole entries: with
        // "3,15" stored, level 5 looks for ",5," in ",3,15," and finds nothing.
        String asked = "," + Storage.getString(ASKED_KEY, "") + ",";
        if (asked.contains("," + level + ",")) {
            return;
        }
        // A separator is added only when something was stored: an empty list makes asked ",," of
        // length 2, so the first level stores "3" and the next "3,8".
        Storage.putString(ASKED_KEY, Storage.getString(ASKED_KEY, "") + (asked.length() > 2 ? "," : "") + level);
        // The level is recorded before the dialog opens, so it is not asked again whatever the
        // answer.
        PlatformService.showDialogView(CANVAS_ID, "Notifications", "Allow notifications to hear about new rewards and events?", new String[]{"Allow", "Not now"}, null);
    }
}
