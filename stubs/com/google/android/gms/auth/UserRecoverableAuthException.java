// Stand-in for Play services' UserRecoverableAuthException: only present because the served
// google-api-client-android catches it; the GoogleAuthUtil stand-in never throws it.
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
    UserRecoverableAuthException(String message) {
        super(message);
    }
}
