/*
 * One method per provider family, so a single listener object can receive both Facebook and Google
 * or Amazon results.
 */
package com.taltavik.riextensions.cloudsync2;

import org.json.JSONObject;

/**
 * Result of a provider log-in: Facebook gives the user's profile JSON, Google (or Amazon) the
 * account id and the raw profile; on failure the data is null and error tells why.
 */
public interface LogInAPIListener {
    void onFacebookLogInResult(JSONObject profile, String error);

    void onGoogleAmazonLogInResult(String accountId, String profile, String error);
}
