/*
 * Runs a two-step Google sign-in and hands the outcome to a shared listener. signIn asks the
 * Credential Manager for a Google ID token. forwardCredentialResponse keeps that token in
 * idTokenCredential and then requests authorization for the profile scopes. When consent is still
 * needed, the consent screen's result comes back through onActivityResult, which register must
 * first hook into the lifecycle listeners. Both paths end in GooglePeopleAPI.fetchProfile with the
 * token's ID, and reported failures reach CloudSyncManager.googleLogInListener as a null ID and
 * profile plus an error string whose prefix names the failing step.
 */
package com.taltavik.riextensions.cloudsync2.googlelogin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.cloudsync2.GoogleAmazonLogInAPI;
import com.taltavik.riextensions.cloudsync2.LogInAPIListener;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogInAPI extends GoogleAmazonLogInAPI implements LifeCycleEventListener {
    /**
     * Created on each signIn and reused by signOut, which creates its own if sign-in never ran.
     */
    public CredentialManager credentialManager;
    /**
     * Set by forwardCredentialResponse and read when authorization succeeds or the consent screen
     * returns; its ID becomes the account name for the profile fetch, so it must be non-null by
     * then.
     */
    public GoogleIdTokenCredential idTokenCredential;

    @Override
    public void register() {
        // onActivityResult is reached only through ExtensionManager's lifecycle listener list, so
        // this must run before a sign-in that needs the consent screen.
        ExtensionManager.lifeCycleListeners.add(this);
    }

    /**
     * Receives the result of the consent screen launched from forwardCredentialResponse;
     * requestCode is not checked, so any activity result that arrives while a listener is set is
     * treated as that screen's result.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Object data) {
        // Results are ignored until signIn has stored a listener.
        if(CloudSyncManager.googleLogInListener == null) return;

        CloudSyncUtils.log("onActivityResult", GoogleLogInAPI.class);
        Context context = (Context) ExtensionManager.activityContext;
        try {
            // Parsing the intent only detects failure, because the returned result is not used. On
            // success the profile fetch runs with the token's ID, exactly as when access was
            // already granted.
            AuthorizationResult authorizationResult = Identity.getAuthorizationClient(context).getAuthorizationResultFromIntent((Intent) data);
            CloudSyncUtils.log("gitc_id: " + idTokenCredential.getId(), GoogleLogInAPI.class);
            GooglePeopleAPI.fetchProfile(idTokenCredential.getId());
        } catch (ApiException e) {
            // Only a cancelled screen is reported to the listener; other ApiExceptions are just
            // printed, and the listener gets no result.
            if(resultCode == Activity.RESULT_CANCELED)  CloudSyncManager.googleLogInListener.onGoogleAmazonLogInResult(null, null,"activity_cancelled");
            e.printStackTrace();
        }
    }

    /**
     * The remaining lifecycle events need no handling here.
     */
    @Override public void onStart() {}
    @Override public void onStop() {}
    @Override public void onPause(Object pauseEvent) {}
    @Override public void onResume(Object resumeEvent) {}
    @Override public void onDestroy(Object destroyEvent) {}
    @Override public void onNewIntent(Object intent) {}
    @Override public void onSessionChanged(boolean success, String errorMessage) {}

    /**
     * Flattens the People API profile JSON into googleID, googleName, googleDOB and googleGender.
     * A null ID gives null, and a null profile gives a record holding only googleID. The first
     * entries of names and genders are used. If either array or field is missing, or birthdays is
     * empty, the JSONException is caught and null is returned rather than a partial record.
     */
    @Override
    public JSONObject buildUserInfo(String googleID, String profileString) {
        if(googleID == null) return null;
        try {
            if (profileString == null) {
                JSONObject userInfo = new JSONObject();
                userInfo.put("googleID", googleID);
                return userInfo;
            } else {
                JSONObject jsonObject = new JSONObject(profileString);
                String name = jsonObject.getJSONArray("names").getJSONObject(0).getString("unstructuredName");
                String gender = jsonObject.getJSONArray("genders").getJSONObject(0).getString("formattedValue");
                String dobDate = getBirthdayDate(jsonObject);

                JSONObject userInfo = new JSONObject();
                userInfo.put("googleID", googleID);
                userInfo.put("googleName", name);
                userInfo.put("googleDOB", dobDate);
                userInfo.put("googleGender", gender);
                return userInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Falls back to the first entry even when no date is complete. E.g. [{month:3, day:5}, {day:5,
     * month:3, year:1990}] gives 5/3/1990; with only the first entry it gives 5/3/NA. An empty
     * array makes getJSONObject(0) throw.
     */
    public final String getBirthdayDate(JSONObject people) throws JSONException {
        // Prefer the first birthday entry that has a complete date
        JSONArray birthdays = people.getJSONArray("birthdays");
        for (int i = 0; i < birthdays.length(); i++) {
                JSONObject dob = birthdays.getJSONObject(i).getJSONObject("date");
                if(dob.has("day") && dob.has("month") && dob.has("year")) return formatBirthday(dob);
        }
        JSONObject dob = birthdays.getJSONObject(0).getJSONObject("date");
        return formatBirthday(dob);
    }


    /**
     * Stores the listener globally first, so every later callback, including the profile fetch,
     * reports to it. setPreferImmediatelyAvailableCredentials(true) limits the request to
     * credentials already on the device; with none, the request ends in onError instead of showing
     * an add-account flow.
     */
    @Override
    public void signIn(LogInAPIListener listener) {
        CloudSyncManager.googleLogInListener = listener;
        try {
            credentialManager = CredentialManager.create((Context) ExtensionManager.activityContext);

            Context context = (Context) ExtensionManager.activityContext;
            // The server client ID from resources is the audience the ID token is issued for.
            String serverClientID = context.getString(com.taltavik.riextensions.R.string.server_client_id);

            GetSignInWithGoogleOption signInOptions = new GetSignInWithGoogleOption
                    .Builder(serverClientID)
                    .build();

            GetCredentialRequest signInRequest = new GetCredentialRequest.Builder()
                    .addCredentialOption(signInOptions)
                    .setPreferImmediatelyAvailableCredentials(true)
                    .build();

            final CancellationSignal cancellationSignal = new CancellationSignal();
            // A fresh single-thread executor per call; the credential callbacks, and so the
            // listener calls made from them, run on it rather than the main thread.
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            credentialManager.getCredentialAsync((Activity) ExtensionManager.activityContext, signInRequest, cancellationSignal, executor, new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                @Override public void onError(GetCredentialException e) {
                    CloudSyncUtils.log("handleFailure result: " + e, GoogleLogInAPI.class);
                    CloudSyncManager.googleLogInListener.onGoogleAmazonLogInResult(null, null, "gcm_onError_" + e.toString());
                }

                @Override public void onResult(GetCredentialResponse credentialResponse) {
                    try {
                        // A malformed token bundle throws GoogleIdTokenParsingException, which
                        // lands in the catch below with the gcm_res_ prefix.
                        forwardCredentialResponse(credentialResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CloudSyncManager.googleLogInListener.onGoogleAmazonLogInResult(null, null, "gcm_res_ " + e.toString());
                    }
                }
            });
        } catch(Exception e)
        {
            // Covers failures raised before the async call, such as a context that is not an
            // Activity or a missing resource.
            CloudSyncManager.googleLogInListener.onGoogleAmazonLogInResult(null, null, "gcm_sign_in " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Sign in with Google delivers its token as a CustomCredential of the Google ID token type,
     * rebuilt here from its data bundle; a GoogleIdTokenCredential given directly is taken as is.
     */
    public final void forwardCredentialResponse(GetCredentialResponse credentialResponse) throws GoogleIdTokenParsingException {
        Credential credential = credentialResponse.getCredential();

        if (credential instanceof CustomCredential) {
            CustomCredential customCredential = (CustomCredential) credential;
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                Bundle credentialData = customCredential.getData();
                idTokenCredential = GoogleIdTokenCredential.createFrom(credentialData);
            } else {
                // Catch any unrecognized custom credential type here.
                CloudSyncUtils.log("unsupported credential type: " + credential, GoogleLogInAPI.class);
                CloudSyncManager.googleLogInListener.onGoogleAmazonLogInResult(null, null,"unsupported credential type: " + credential);
            }
        } else if (credential instanceof GoogleIdTokenCredential) {
            idTokenCredential = (GoogleIdTokenCredential) credential;
        } else {
            // Catch any unrecognized credential type here.
            CloudSyncUtils.log("unsupported credential type: " + credential, GoogleLogInAPI.class);
            CloudSyncManager.googleLogInListener.onGoogleAmazonLogInResult(null, null,"unsupported credential type: " + credential);
        }


        // The ID token alone grants no People API access, so authorization for the profile scopes
        // is requested next.
        List<Scope> tempList = CloudSyncUtils.getProfileScopes();

        AuthorizationRequest authorizationRequest = AuthorizationRequest.builder()
                .setRequestedScopes(tempList)
                .build();
        Identity.getAuthorizationClient((Context) ExtensionManager.activityContext)
                .authorize(authorizationRequest)
                .addOnSuccessListener(
                        new OnSuccessListener<AuthorizationResult>() {
                            @Override
                            public void onSuccess(AuthorizationResult authorizationResult) {
                                CloudSyncUtils.log("OnSuccessListener<AuthorizationResult ", GoogleLogInAPI.class);
                                // hasResolution means the user must still grant consent; the
                                // pending intent's screen is launched with request code 124, and
                                // its result returns through onActivityResult.
                                if (authorizationResult.hasResolution()) {
                                    PendingIntent pendingIntent = authorizationResult.getPendingIntent();
                                    try {
                                        ((Activity) ExtensionManager.activityContext).startIntentSenderForResult(pendingIntent.getIntentSender(),
                                                124,
                                                null, 0, 0, 0, null);
                                    } catch (IntentSender.SendIntentException e) {
                                        CloudSyncUtils.log("Couldn't start Authorization UI: " + e.getLocalizedMessage(), GoogleLogInAPI.class);
                                        // gcm_success_ marks a failure to launch the consent
                                        // screen from inside the success callback.
                                        CloudSyncManager.googleLogInListener.onGoogleAmazonLogInResult(null, null,"gcm_success_" + e.toString());
                                    }
                                } else {
                                    // Consent already exists, so the profile is fetched at once
                                    // with the token's ID as the account name.
                                    CloudSyncUtils.log("Access already granted: gitc_id: " + idTokenCredential.getId(), GoogleLogInAPI.class);
                                    GooglePeopleAPI.fetchProfile(idTokenCredential.getId());
                                }
                            }
                        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        CloudSyncUtils.log("OnFailureListener onFailure", GoogleLogInAPI.class);
                        CloudSyncManager.googleLogInListener.onGoogleAmazonLogInResult(null, null,"gcm_sign_in_fail_" + e.toString());
                        e.printStackTrace();
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        CloudSyncUtils.log("OnCanceledListener onCanceled", GoogleLogInAPI.class);
                        // This is cancellation of the authorization task itself, which is separate
                        // from the activity_cancelled code sent when the user backs out of the
                        // consent screen.
                        CloudSyncManager.googleLogInListener.onGoogleAmazonLogInResult(null, null,"gcm_sign_in_user_cancel");
                    }
                });

    }

    /**
     * Clears the Credential Manager's stored credential state. Outcomes are only logged, the
     * listener is not told, and idTokenCredential keeps its last value.
     */
    @Override
    public void signOut() {
        if (credentialManager == null) credentialManager = CredentialManager.create((Context) ExtensionManager.activityContext);
        ClearCredentialStateRequest clearRequest = new ClearCredentialStateRequest();
        final CancellationSignal cancellationSignal = new CancellationSignal();
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        credentialManager.clearCredentialStateAsync(clearRequest, cancellationSignal, executor, new CredentialManagerCallback<Void, ClearCredentialException>() {
            @Override
            public void onError(ClearCredentialException e) {
                CloudSyncUtils.log("sign out error", GoogleLogInAPI.class);
                e.printStackTrace();
            }
            @Override
            public void onResult(Void result) {
                CloudSyncUtils.log("sign out success", GoogleLogInAPI.class);
            }
        });
    }

    /**
     * Builds day/month/year without zero padding and puts NA for each missing part, e.g. {day:5,
     * month:3} gives 5/3/NA. A non-integer value makes getInt throw, and then the whole result
     * becomes NA.
     */
    public final String formatBirthday(JSONObject date) {
        try {
            String dob = "";
            String day = date.has("day") ? "" + date.getInt("day") : "NA";
            String month = date.has("month") ? "" + date.getInt("month") : "NA";
            String year = date.has("year") ? "" + date.getInt("year") : "NA";
            dob = day + "/" + month + "/" + year;
            return dob;
        } catch (Exception e) { e.printStackTrace(); return "NA"; }
    }
}
