/*
 * Only onSignInComplete must be implemented; showSignInCode has a default that just logs.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.Texture;
import com.taltavik.debug.Debug;

import java.util.HashMap;

/**
 * Told how a cloud sync sign-in ended: whether it succeeded, and whether the data came from the
 * server (then the app restarts to load it). A device-code sign-in also shows the code to enter
 * on another device (title, user_code, URL, expires_in) with its QR code.
 */
public interface SignInListener {
    void onSignInComplete(boolean success, boolean dataFromServer);

    default void showSignInCode(HashMap dialogParams, Texture qrCode) {
        // The default ignores the QR texture and logs the URL and user_code entries; a missing key
        // prints as null.
        Debug.log("Sign in at " + dialogParams.get("URL") + " with code " + dialogParams.get("user_code"));
    }
}
