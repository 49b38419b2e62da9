/*
 * Holds the PlayFab login as static state: isLoggedIn reports the cached player id or, when the
 * retry window allows, runs a blocking login that sets it.
 */
package com.taltavik.riextensions.playfab;

import com.playfab.PlayFabClientAPI;
import com.playfab.PlayFabClientModels;
import com.playfab.PlayFabErrors;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;

/**
 * The PlayFab session of this install: it logs in with the device id the first time a PlayFab
 * call needs it, and tries again a minute after a failed attempt.
 */
public class PlayFabManager {

    public static final long RETRY_AFTER_MS = 60000;

    public static volatile String playFabId;
    /**
     * 0 at start, so the first isLoggedIn always tries to log in.
     */
    public static volatile long lastAttemptTime;

    public static synchronized boolean isLoggedIn() {
        if (playFabId != null) return true;
        // Example: after a failed attempt at 0 s, calls at 30 s return false at once; the first
        // call after 60 s tries again.
        if (System.currentTimeMillis() - lastAttemptTime < RETRY_AFTER_MS) return false;
        lastAttemptTime = System.currentTimeMillis();
        // Runs while holding the class lock, so other isLoggedIn callers wait until the login
        // finishes.
        login();
        return playFabId != null;
    }

    public static void login() {
        PlayFabClientModels.LoginWithAndroidDeviceIDRequest request = new PlayFabClientModels.LoginWithAndroidDeviceIDRequest();
        request.AndroidDeviceId = Utility.getDeviceId();
        // The first login on a device creates its player.
        request.CreateAccount = true;
        PlayFabErrors.PlayFabResult<PlayFabClientModels.LoginResult> result = PlayFabClientAPI.LoginWithAndroidDeviceID(request);
        if (result.Error == null && result.Result != null) {
            playFabId = result.Result.PlayFabId;
            Debug.log("PlayFab logged in: " + playFabId);
        } else {
            Debug.log("PlayFab login failed: " + (result.Error == null ? "no result" : result.Error.errorMessage));
        }
    }
}
