/*
 * Opens the OfferWall activity with an offer-wall URL built from the device parameters, then waits
 * on the calling thread up to five seconds for the page to report that it loaded. If it does not,
 * the newly started OfferWall activity is finished on the UI thread.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Intent;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

public final class ShowOfferWallTask implements Runnable
{
    @Override
    public void run()
    {
        final Intent intent = new Intent((Activity) ExtensionManager.activityContext, OfferWall.class);
        DictionaryKeyValue installDetails = Utility.buildPostParams(false);

        OfferWall.log("Show OfferWall");
        String url = "https://api.example/InstallReferrer/OfferWall.php?"+Utility.buildQueryString(installDetails);
        intent.putExtra("url",url);
        // Captured before the start so the timeout branch can tell the new activity from one that
        // existed earlier; if no new one appeared, nothing is finished.
        final Object previousInstance = OfferWall.instance;

        ((Activity) ExtensionManager.activityContext).runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // A failed start is only printed; the wait below still runs and ends by
                        // timeout unless pageLoaded is already true.
                        try {
                                ((Activity) ExtensionManager.activityContext).startActivity(intent);
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                    }
                });
        // Steps of 100 ms up to 5000 ms give at most 50 checks.
        int maxTime = 5000, t = 0;
        int frequency = 100;

        // pageLoaded is not reset in this task, so a true value left from an earlier page ends
        // this wait at once.
        while (!OfferWall.pageLoaded && t < maxTime) {
            Utility.sleep(frequency);
            t += frequency;
        }
        if(!OfferWall.pageLoaded)
        {
            OfferWall.log("load failed");

            Utility.runOnUiThread2(new Runnable() {
                @Override
                public void run() {
                    if (OfferWall.instance != null && OfferWall.instance != previousInstance)
                        OfferWall.instance.finish();
                }
            });
        }
    }
}
