/*
 * Fetches the signed-in user's names, birthdays and genders from the People API and passes them to
 * the shared sign-in listener. fetchProfile builds an OAuth2 credential for the profile scopes,
 * bound to the given account name. It wraps that credential in a PeopleService client and runs the
 * blocking request on CloudSyncManager's shared secondary executor.
 */
package com.taltavik.riextensions.cloudsync2.googlelogin;

import android.content.Context;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.people.v1.PeopleService;
import com.google.api.services.people.v1.PeopleService.People;
import com.google.api.services.people.v1.model.Person;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;

import java.util.Collection;
import java.util.concurrent.Executors;

public class GooglePeopleAPI {
    /**
     * accountName is the ID token's ID from GoogleLogInAPI; GoogleAccountCredential obtains access
     * tokens for that device account when the request executes.
     */
    public static void fetchProfile(String accountName) {
        Collection<String> scopes = CloudSyncUtils.getProfileScopeNames();
        final GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2((Context) ExtensionManager.activityContext, scopes);

        CloudSyncUtils.log("credential: " + credential, GooglePeopleAPI.class);
        credential.setSelectedAccountName(accountName);
        CloudSyncUtils.log("credential getSelectedAccount: " + credential.getSelectedAccount(), GooglePeopleAPI.class);

        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
        final PeopleService peopleService = new PeopleService
                .Builder(transport, jsonFactory, credential)
                .setApplicationName("Cooking Star Chef")
                .build();

        // Created lazily and kept, so profile fetches queue behind any other work on that
        // executor; the blocking network call must stay off the main thread.
        if(CloudSyncManager.secondaryExecutor == null) CloudSyncManager.secondaryExecutor = Executors.newSingleThreadExecutor();
        CloudSyncManager.secondaryExecutor.execute(new Runnable() {
            @Override public void run() {
                try {
                    People.Get getRequest = peopleService.people().get("people/me");
                    getRequest.setPersonFields("names,birthdays,genders");
                    // execute blocks until the response arrives. Token or HTTP failures are caught
                    // below and reported with the gpa_ prefix.
                    Person meProfile = getRequest.execute();

                    CloudSyncUtils.log("meProfile: " + meProfile.toString(), GooglePeopleAPI.class);
                    // This profile string is what GoogleLogInAPI.buildUserInfo parses for names,
                    // genders and birthdays.
                    if(CloudSyncManager.googleLogInListener != null) CloudSyncManager.googleLogInListener.onGoogleAmazonLogInResult(accountName, meProfile.toString(),null);
                } catch (Exception e) {
                    if(CloudSyncManager.googleLogInListener != null)CloudSyncManager.googleLogInListener.onGoogleAmazonLogInResult(accountName, null,"gpa_" +  e.toString());
                    e.printStackTrace();
                }
            }
        });
    }
}
