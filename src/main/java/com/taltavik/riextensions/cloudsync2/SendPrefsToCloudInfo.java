/*
 * Mutable description that callers fill field by field. describe joins the parts that are set into
 * a comma-separated label.
 */
package com.taltavik.riextensions.cloudsync2;

import org.json.JSONObject;

/**
 * What one upload to the cloud sync server is about: a plain sync, a sign-in (with the provider's
 * user info), a sign-out, the player's choice in a conflict ("device" or "cloud"), or a request
 * for a real user's data (table id and playground, for testing).
 */
public class SendPrefsToCloudInfo {
    public boolean isSignIn;
    public boolean isSignOut;
    public JSONObject googleUserInfo;
    public JSONObject facebookUserInfo;
    public JSONObject amazonUserInfo;
    public String selectedData;
    public int realUserDataTableId;
    /**
     * Defaults to "prod" and appears in describe only together with a positive table id.
     */
    public String playground = "prod";

    /** A short account of the request for the analytics. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        if (isSignIn) sb.append("signIn,");
        if (isSignOut) sb.append("signOut,");
        if (googleUserInfo != null) sb.append("google,");
        if (facebookUserInfo != null) sb.append("facebook,");
        if (amazonUserInfo != null) sb.append("amazon,");
        if (selectedData != null) sb.append("selected=").append(selectedData).append(",");
        // A table id of 0 or less counts as not set, so no real-user part is added.
        if (realUserDataTableId > 0) sb.append("realUser=").append(realUserDataTableId).append("@").append(playground).append(",");
        if (sb.length() == 0) return "sync";
        // Drops the trailing comma. For example, isSignIn with googleUserInfo set gives
        // "signIn,google".
        return sb.substring(0, sb.length() - 1);
    }
}
