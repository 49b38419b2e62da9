/*
 * Static settings that load fills from one JSON object and that other code reads when it needs
 * them.
 */
package com.taltavik.riextensions.recorder.utils;

import org.json.JSONObject;

/**
 * The remote config's "ri_recorder_config": whether gameplay is recorded, how long a recording
 * may last, and whether it ends with an end card (with its text).
 */
public class RecorderConfig {
    public static boolean enabled;
    public static int maxDurationSec = 60;
    public static boolean addEndCard;
    public static String endCardText = "";

    /** Reads the config; true when the recording gets an end card. */
    public static boolean load(JSONObject config) {
        enabled = config.optBoolean("enabled", false);
        // A missing key keeps the current value of maxDurationSec and endCardText. enabled and
        // addEndCard instead fall back to false on every load.
        maxDurationSec = config.optInt("maxDurationSec", maxDurationSec);
        addEndCard = config.optBoolean("addEndCard", false);
        endCardText = config.optString("endCardText", endCardText);
        return addEndCard;
    }
}
