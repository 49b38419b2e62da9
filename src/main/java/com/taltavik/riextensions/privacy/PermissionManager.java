/*
 * Holds the permission policy text sent by the server and shows a privacy settings dialog.
 * getPrivacyPolicyUrl parses permissionConfig on each call. showPrivacySettings builds the dialog
 * on the UI thread from ExtensionManager.userConsent and sends the toggle through
 * GDPR.setUserConsent, so storage, analytics and the ads provider change together.
 */
package com.taltavik.riextensions.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

/**
 * The privacy settings: the permission policy the server sent (permissionConfig, with an optional
 * "privacyPolicyUrl") and a dialog where the player sees and changes the data consent.
 */
public class PermissionManager {

    /**
     * Raw JSON text; while it is null there is no policy URL.
     */
    public static String permissionConfig;

    public static String getPrivacyPolicyUrl() {
        try {
            // A missing key gives null through optString's fallback; a malformed string is logged
            // and also gives null.
            if (permissionConfig != null) return new JSONObject(permissionConfig).optString("privacyPolicyUrl", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shows the consent the player gave, lets them give or withdraw it and, with showPolicy, open
     * the privacy policy.
     */
    public static void showPrivacySettings(final boolean showPolicy) {
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                // The URL and the consent flag are read inside the runnable, so the dialog shows
                // the values as they are when it is built.
                final String policyUrl = getPrivacyPolicyUrl();
                // activityContext is cast to Activity for the builder; the positive button's label
                // is fixed from userConsent at build time.
                AlertDialog.Builder builder = new AlertDialog.Builder((Activity) ExtensionManager.activityContext)
                        .setTitle("Privacy settings")
                        .setMessage("Data consent: " + (ExtensionManager.userConsent ? "given" : "not given"))
                        .setPositiveButton(ExtensionManager.userConsent ? "Withdraw consent" : "Give consent", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Flips the consent as it is when the button is tapped, which is
                                // the value shown unless it changed while the dialog was open.
                                GDPR.setUserConsent(!ExtensionManager.userConsent);
                            }
                        })
                        .setNegativeButton("Close", null);
                // The policy button appears only when the caller asks for it and a URL is
                // configured.
                if (showPolicy && policyUrl != null) {
                    builder.setNeutralButton("Privacy policy", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Utility.openStoreUrl(policyUrl);
                        }
                    });
                }
                builder.show();
            }
        });
    }
}
