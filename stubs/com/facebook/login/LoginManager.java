// Stand-in for Facebook Login: logging in signs in one local player at once (granting the asked
// read permissions) and sets its profile; logging out clears it.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.ProfileManager;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The callback manager is ignored, and logInWithReadPermissions calls the callback itself,
     * with no login screen or activity result.
     */
    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        ProfileManager.getInstance().setCurrentProfile(new Profile("local-player", "Local Player"));
        FacebookCallback<LoginResult> cb;
        synchronized (this) {
            cb = callback;
        }
        if (cb != null) cb.onSuccess(new LoginResult(new HashSet<>(permissions)));
    }

    public void logOut() {
        ProfileManager.getInstance().setCurrentProfile(null);
    }
}
