/*
 * Both request methods start a new named thread and end in report, which logs and forwards the
 * result to CloudSyncManager.facebookLogInListener. The listener is therefore called on that
 * background thread, with either a user object and a null error, or null and an error text
 * starting "fgr_".
 */
package com.taltavik.riextensions.cloudsync2.facebooklogin;

import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.utilities.Utility;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Gets the signed-in Facebook user's id, name and email for cloud sync (off the calling thread)
 * and reports it to the Facebook log-in listener: after an app log-in from the SDK's profile, after
 * a device log-in from the Graph API with the access token.
 */
public class FacebookGraphAPI {

    /**
     * The access token is appended URL-encoded to this query, which asks for id, name and email.
     */
    public static final String GRAPH_ME_URL = "https://graph.facebook.com/v2.6/me?fields=id,name,email&access_token=";

    /**
     * loginResult is not read; the user comes from Profile.getCurrentProfile, and a null profile
     * is reported as "fgr_no_profile".
     */
    public static void requestUserInfo(LoginResult loginResult) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Profile profile = Profile.getCurrentProfile();
                if (profile == null) {
                    report(null, "fgr_no_profile");
                    return;
                }
                try {
                    JSONObject user = new JSONObject();
                    // Only id and name are set on this path, with no email.
                    user.put("id", profile.getId());
                    user.put("name", profile.getName());
                    report(user, null);
                } catch (Exception e) {
                    report(null, "fgr_" + e);
                }
            }
        }, "fb_graph_me").start();
    }

    public static void requestUserInfoWithToken(final String accessToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any JSON object in the response is passed on as the user; text that is not
                    // JSON throws and is reported as an error.
                    String response = Utility.fetchUrlContent(GRAPH_ME_URL + URLEncoder.encode(accessToken, "UTF-8"));
                    if (response == null) {
                        report(null, "fgr_no_response");
                        return;
                    }
                    report(new JSONObject(response), null);
                } catch (Exception e) {
                    report(null, "fgr_" + e);
                }
            }
        }, "fb_graph_me_token").start();
    }

    public static void report(JSONObject user, String error) {
        CloudSyncUtils.log("graph result: " + user + " " + error, FacebookGraphAPI.class);
        // The listener is read when the result arrives; when it is null the result is only logged.
        if (CloudSyncManager.facebookLogInListener != null) CloudSyncManager.facebookLogInListener.onFacebookLogInResult(user, error);
    }
}
