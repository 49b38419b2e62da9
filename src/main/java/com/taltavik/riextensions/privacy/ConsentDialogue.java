/*
 * Shows the consent prompt once the services report they have started: preload waits for
 * ExtensionManager.initialized, then calls show if GDPR has no resolved consent, and the player's
 * button press records the choice and starts the consent-dependent services. The shown flag limits
 * the prompt to one per process until reset clears it.
 */
package com.taltavik.riextensions.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Asks for the player's data consent where it is required: once the services have started
 * without it, a dialog offers Accept or Decline, and the choice starts the consent-dependent part
 * of the services (ExtensionManager.initOnConsent).
 */
public class ConsentDialogue {

    /**
     * Polled in 100 ms steps, so preload sleeps at most 300 times before giving up.
     */
    public static final long WAIT_FOR_INIT_MS = 30000;

    public static ConsentInformation consentInformation;
    public static volatile boolean shown;

    public static void reset() {
        shown = false;
        consentInformation = null;
    }

    /**
     * Reads the consent information (for the privacy options entry point), waits for the
     * services to start, and asks when the consent is still open.
     */
    public static void preload() {
        InitTracker.onModuleStart("GDPR");
        consentInformation = UserMessagingPlatform.getConsentInformation((Context) ExtensionManager.activityContext);
        // Blocks the caller for up to WAIT_FOR_INIT_MS, so run it off the UI thread.
        long waited = 0;
        while (!ExtensionManager.initialized && waited < WAIT_FOR_INIT_MS) {
            Utility.sleepMillis(100);
            // Counts requested sleep time, not measured time.
            waited += 100;
        }
        // If the services never start within the wait, nothing is shown.
        if (ExtensionManager.initialized && !GDPR.isConsentResolved()) show();
    }

    public static void show() {
        if (shown) return;
        // Set before posting to the UI thread, so a second show returns even before the dialog is
        // on screen.
        shown = true;
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so back or an outside tap cannot dismiss it; only Accept or
                // Decline closes it, each through onChoice.
                new AlertDialog.Builder((Activity) ExtensionManager.activityContext)
                        .setTitle("Your data")
                        .setMessage("We and our partners use data from your device to show ads, to measure them and to improve the game. Do you agree?")
                        .setCancelable(false)
                        .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onChoice(true);
                            }
                        })
                        .setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onChoice(false);
                            }
                        })
                        .show();
            }
        });
    }

    public static void onChoice(boolean consent) {
        // The choice is recorded before initOnConsent runs with the current activity context and
        // idsDict.
        GDPR.setUserConsent(consent);
        ExtensionManager.initOnConsent(ExtensionManager.activityContext, ExtensionManager.idsDict);
    }
}
