/*
 * A callback with a single method, so callers can pass a lambda for the response body.
 */
package com.taltavik.newgameproject.sf2;

/**
 * Receives the body of a server request made through PlatformService (null when the request
 * failed or returned no body).
 */
public interface NetworkResponseListener {
    void onResponse(String response);
}
