// Stand-in for Play services' ApiException: the failure type of the sign-in and review stand-ins.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
