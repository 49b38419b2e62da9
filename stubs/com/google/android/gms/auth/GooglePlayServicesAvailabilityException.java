// Stand-in for Play services' GooglePlayServicesAvailabilityException: only present because the
// served google-api-client-android catches it; the GoogleAuthUtil stand-in never throws it.
package com.google.android.gms.auth;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    GooglePlayServicesAvailabilityException(String message) {
        super(message);
    }
}
