/*
 * Abstract base for the Google or Amazon providers. Subclasses supply register, signIn, signOut
 * and buildUserInfo, and inherit onSessionChanged, which only logs.
 */
package com.taltavik.riextensions.cloudsync2;

import org.json.JSONObject;

/**
 * A log-in provider for cloud sync (Google on Play builds): register sets it up with the app,
 * signIn reports the account through the listener, buildUserInfo turns the account id and profile
 * into the user info sent to the cloud sync server, signOut ends the session.
 */
public abstract class GoogleAmazonLogInAPI {

    public abstract void register();

    public abstract void signIn(LogInAPIListener listener);

    public abstract void signOut();

    public abstract JSONObject buildUserInfo(String accountId, String profile);

    /** The provider's session changed (a sign-in finished or was lost). */
    public void onSessionChanged(boolean success, String errorMessage) {
        // getClass names the concrete subclass, so the log line tells which provider reported.
        CloudSyncUtils.log("session changed: " + success + (errorMessage == null ? "" : " " + errorMessage), getClass());
    }
}
