/*
 * One static flag for the whole session; reset clears it so the panel may be shown again.
 */
package com.taltavik.newgameproject;


/**
 * State of the daily reward panel: whether today's reward was already shown this session.
 */
public class GuiDailyRewardManager {
    public static boolean shownThisSession;

    public static void reset() {
        shownThisSession = false;
    }
}
