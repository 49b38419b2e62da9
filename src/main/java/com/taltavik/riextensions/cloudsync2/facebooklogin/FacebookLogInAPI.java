/*
 * Signs a user in with Facebook on Android through one of two flows, and reports failures to
 * CloudSyncManager.facebookLogInListener. On regular devices the Facebook SDK's LoginManager runs
 * an activity login. Its result reaches the callbacks registered in setUpCallbacks through a
 * CallbackManager that receives forwarded activity results. On Fire TV a worker thread runs the
 * device-code flow: it requests a code, shows it with a QR image on the libGDX thread, and polls
 * the status endpoint. Polling stops when a token arrives, a fatal error comes back or the
 * listener is cleared, and expired codes are renewed. Successful logins are handed to
 * FacebookGraphAPI.
 */
package com.taltavik.riextensions.cloudsync2.facebooklogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileManager;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.cloudsync2.LogInAPIListener;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogInAPI {

    /**
     * POSTs the app token and requested scopes to the device login endpoint. A null response is
     * reported to the listener and gives null.
     */
    public final JsonValue requestDeviceCode(String token) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("access_token", token);
        params.put("scope", "public_profile,email");

        String query = Utility.buildQueryString(params);
        String response = Utility.requestServerString(CloudSyncManager.facebookDeviceLoginUrl, query, "POST");
        CloudSyncUtils.log("fb res:" + response, FacebookLogInAPI.class);
        if (response == null) {
            CloudSyncManager.facebookLogInListener.onFacebookLogInResult(null, "signInTV_loginResponse null");
            return null;
        }

        // Parse errors are not caught here; in pollDeviceLogin they fall to its catch block.
        JsonValue jv = new JsonReader().parse(response);

        return jv;
    }

    /**
     * Static entry used by the thread that signIn starts; it runs the whole blocking device flow
     * on that thread.
     */
    public static void runDeviceLogin(FacebookLogInAPI c) {
        c.pollDeviceLogin();
    }

    /**
     * One CallbackManager is shared by the activity-result forwarder and the login callback. This
     * must run before the non-TV path of signIn for that login's result to be reported.
     */
    public void setUpCallbacks() {
        CallbackManager callbackManager = CallbackManager.Factory.create();
        this.addActivityResultListener(callbackManager);
        this.registerLoginCallback(callbackManager);
        this.trackProfileChanges();
        ProfileManager.getInstance().loadCurrentProfile();
    }

    /**
     * Maps id, name and email to facebookID, facebookName and facebookEmail, with "NA" for a
     * missing name or email. A missing id makes org.json throw, and the method returns null.
     */
    public JSONObject buildUserInfo(JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            String id = (String) object.get("id");
            String name = "NA";
            if (object.has("name")) {
                name = (String) object.get("name");
            }
            String email = "NA";
            if (object.has("email")) {
                email = (String) object.get("email");
            }
            JSONObject userInfo = new JSONObject();
            userInfo.put("facebookID", id);
            userInfo.put("facebookName", name);
            userInfo.put("facebookEmail", email);
            return userInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void addActivityResultListener(final CallbackManager callbackManager) {
        // Adds the listener to the extension's global lifecycle list; only onActivityResult does
        // anything.
        ExtensionManager.lifeCycleListeners.add(new LifeCycleEventListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onPause(Object poContext) {
            }

            @Override
            public void onResume(Object poContext) {
            }

            @Override
            public void onActivityResult(int poRequestCode, int poResultCode, Object poData) {
                // Activity results are dropped while no sign-in listener is set.
                if (CloudSyncManager.facebookLogInListener == null) {
                    return;
                }
                callbackManager.onActivityResult(poRequestCode, poResultCode, (Intent) poData);
            }

            @Override
            public void onNewIntent(Object poParams) {
            }

            @Override
            public void onPushTokenReceived(boolean poStop, String poPushToken) {

            }

            @Override
            public void onConfigurationChanged(Object poConfig) {

            }
        });
    }

    public final void registerLoginCallback(final CallbackManager callbackManager) {
        // Error and cancel report a null result with an "fcs_" reason. Success is handed to
        // FacebookGraphAPI.requestUserInfo, and nothing is reported here.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onError(FacebookException error) {
                CloudSyncUtils.log("FB Log in onError", FacebookLogInAPI.class);
                CloudSyncManager.facebookLogInListener.onFacebookLogInResult(null, "fcs_" + error.toString());
                error.printStackTrace();
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                CloudSyncUtils.log("FB Log in onSuccess", FacebookLogInAPI.class);
                FacebookGraphAPI.requestUserInfo(loginResult);
            }

            @Override
            public void onCancel() {
                CloudSyncUtils.log("FB Log in onCancel", FacebookLogInAPI.class);
                CloudSyncManager.facebookLogInListener.onFacebookLogInResult(null, "fcs_userCancelled");

            }
        });
    }

    public void signIn(LogInAPIListener listener) {
        // Stored first because both flows, and the cancellation check in the polling loop, read
        // this field.
        CloudSyncManager.facebookLogInListener = listener;
        // Fire TV gets the device-code flow on a new thread, because it blocks on network calls
        // and sleeps. Other devices get the SDK's activity login.
        if (ExtensionManager.isFireTv) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FacebookLogInAPI.runDeviceLogin(FacebookLogInAPI.this);
                }
            }).start();
        } else {
            // Clears any SDK session before starting a new login.
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions((Activity) ExtensionManager.activityContext, Arrays.asList("public_profile", "email"));
        }
    }

    public final void pollDeviceLogin() {
        try {

            // The device endpoints take an app token made of the app id and the client token
            // joined by "|".
            String token = ((Context) ExtensionManager.activityContext).getString(R.string.facebook_app_id) + "|" + ((Context) ExtensionManager.activityContext).getString(R.string.facebook_client_token);
            JsonValue loginResponse = requestDeviceCode(token);
            // requestDeviceCode has already reported the failure.
            if (loginResponse == null)
                return;

            String code = loginResponse.get("code").asString();
            String userCode = loginResponse.get("user_code").asString();
            String URL = loginResponse.get("verification_uri").asString();
            int expiresInSec = loginResponse.get("expires_in").asInt();
            // The "interval" value, in seconds, sets the wait between status polls; a
            // CloudSyncManager.statusCode other than -1 replaces it.
            int statusCode = loginResponse.get("interval").asInt();
            if (CloudSyncManager.statusCode != -1) statusCode = CloudSyncManager.statusCode;

            URL = URL.replace("https://", "");
            URL = URL.replace("www.", "");

            final HashMap dialogParams = new HashMap();
            dialogParams.put("title", "Log In With Facebook");
            dialogParams.put("user_code", userCode);
            dialogParams.put("URL", URL);
            dialogParams.put("expires_in", expiresInSec + "");

            final String qrUserCode = userCode;
            // Texture creation and the dialog are posted to the libGDX render thread, because this
            // method runs on a worker thread and textures need the GL context.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Texture qrImage = CloudSyncManager.createQrCodeTexture("https://www.facebook.com/device?user_code=" + qrUserCode);
                    CloudSyncManager.signInListener.showSignInCode(dialogParams, qrImage);
                }
            });

            DictionaryKeyValue pollParams = new DictionaryKeyValue();
            pollParams.put("access_token", token);
            pollParams.put("code", code);


            // errorStatus is fixed and only goes into the failure reason.
            int errorStatus = 3;
            // With expires_in 300 the code expires 300000 ms from now. A lastPingTime of 0 makes
            // the first pass poll at once.
            long expireTimeMS = System.currentTimeMillis() + expiresInSec * 1000;
            boolean success = false;
            String accessToken = null;
            String errorMessage = null;
            long lastPingTime = 0;
            while (true) {
                // A null listener ends polling. Because the final report also checks the listener,
                // a cancel reports nothing.
                if (CloudSyncManager.facebookLogInListener == null) {
                    errorMessage = "userCancelled";
                    break;
                }

                long currentTime = System.currentTimeMillis();
                if (currentTime > expireTimeMS) {
                    //expired, create new QR and set new expire time
                    loginResponse = requestDeviceCode(token);
                    if (loginResponse == null)
                        return;

                    code = loginResponse.get("code").asString();
                    userCode = loginResponse.get("user_code").asString();
                    URL = loginResponse.get("verification_uri").asString();
                    URL = URL.replace("https://", "");
                    URL = URL.replace("www.", "");
                    expiresInSec = loginResponse.get("expires_in").asInt();
                    statusCode = loginResponse.get("interval").asInt();
                    if (CloudSyncManager.statusCode != -1) statusCode = CloudSyncManager.statusCode;

                    final String newURL = URL;
                    final HashMap newDialogParams = new HashMap();
                    newDialogParams.put("title", "Log In With Facebook");
                    newDialogParams.put("user_code", userCode);
                    newDialogParams.put("URL", newURL);
                    newDialogParams.put("expires_in", expiresInSec + "");

                    final String newuserCode = userCode;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Texture qrImage = CloudSyncManager.createQrCodeTexture("https://www.facebook.com/device?user_code=" + newuserCode);
                            CloudSyncManager.signInListener.showSignInCode(newDialogParams, qrImage);
                        }
                    });

                    pollParams = new DictionaryKeyValue();
                    pollParams.put("access_token", token);
                    pollParams.put("code", code);

                    // Reset so the new code is polled on the very next pass; continue skips the
                    // sleep.
                    lastPingTime = 0;
                    expireTimeMS = System.currentTimeMillis();
                    expireTimeMS += expiresInSec * 1000;
                    continue;
                }

                // Polls only once more than the interval has passed. With interval 5 and a ping at
                // t, the next one goes out after t+5000, and the loop checks every 500 ms in
                // between.
                if (currentTime - lastPingTime > statusCode * 1000) {
                    String data = Utility.buildQueryString(pollParams);
                    String loginStatusResponse = Utility.requestServerString(CloudSyncManager.facebookDeviceLoginStatusUrl, data, "POST");
                    CloudSyncUtils.log("fb loginStatusResponse received: " + (loginStatusResponse != null), FacebookLogInAPI.class);
                    lastPingTime = currentTime;
                    // lastPingTime is already updated, so after a failed request the next poll
                    // still waits a full interval.
                    if (loginStatusResponse == null) {
                        PlatformService.sleepThread(500);
                        continue;
                    }
                    JsonValue statusResponse = new JsonReader().parse(loginStatusResponse);

                    if (statusResponse.has("access_token")) {
                        success = true;
                        accessToken = statusResponse.get("access_token").asString();
                        CloudSyncUtils.log("fb login status: SUCCESS", FacebookLogInAPI.class);
                        break;
                    } else if (statusResponse.has("error")) {
                        JsonValue error = statusResponse.get("error");
                        // The error needs error_subcode, or the lookup throws into the catch
                        // block. Only the third subcode below ends polling; the first two, any
                        // other subcode and a reply with neither field keep polling.
                        int subCode = error.get("error_subcode").asInt();

                        if (1349174 == subCode) {
                            //user not signed in.
                            CloudSyncUtils.log("fb login status: waiting", FacebookLogInAPI.class);
                        } else if (1349172 == subCode) {
                            CloudSyncUtils.log("fb login status: ping too quick", FacebookLogInAPI.class);
                        } else if (1349152 == subCode) {
                            errorMessage = error.asString();

                            CloudSyncUtils.log("fb login status: fail", FacebookLogInAPI.class);
                            break;
                        }
                    }
                }
                PlatformService.sleepThread(500);
            }
            // On success the token goes to FacebookGraphAPI. On failure the reason is
            // "signInTV_status:" followed by errorStatus, "_" and errorMessage.
            if (success) {
                FacebookGraphAPI.requestUserInfoWithToken(accessToken);
            } else if (CloudSyncManager.facebookLogInListener != null)
                CloudSyncManager.facebookLogInListener.onFacebookLogInResult(null, "signInTV_status:" + errorStatus + "_" + errorMessage);

        } catch (Exception e) {
            // Any exception, including JSON parse errors and missing fields, ends the flow. It is
            // reported with its message while a listener is set.
            if (CloudSyncManager.facebookLogInListener != null)
                CloudSyncManager.facebookLogInListener.onFacebookLogInResult(null, "signInTV_:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void logOut() {
        // Fire TV never signs in through LoginManager, so there is nothing to log out of there.
        if (!ExtensionManager.isFireTv) {
            LoginManager.getInstance().logOut();
        }
    }

    public final void trackProfileChanges() {
        // Only logs profile changes; the tracker is started and not kept.
        new ProfileTracker() {
            @Override
            public void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                CloudSyncUtils.log("old profile: " + oldProfile, CloudSyncUtils.class);
                CloudSyncUtils.log("currentProfile profile: " + currentProfile, CloudSyncUtils.class);
            }
        }.startTracking();
    }
}
