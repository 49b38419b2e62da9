/*
 * Waits up to about ten seconds for an offer-wall listener to be registered, then posts the device
 * parameters to the reward-check endpoint. When the JSON reply's offerwallstatus contains
 * "installed", it passes the whole reply to the listener and clears
 * ExtensionManager.offerWallClicked. It sleeps and blocks on a network request, so it belongs on a
 * worker thread.
 */
package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckRewardTask implements Runnable
{

    @Override
    public void run()
    {
        // Polls every 500 ms for at most 10000 ms, which is at most 20 checks; t counts only the
        // sleep time.
        int maxWaitTime = 10000,t=0,frequency = 500;
        while (OfferWall.listener==null && t<maxWaitTime)
        {
            Utility.sleep(frequency);
            t+=frequency;
        }

        OfferWall.OfferWallListener listener = OfferWall.listener;

        // If no listener appeared within the wait, no request is made and the task ends quietly.
        if (listener == null) return;

            String url = "https://api.example/InstallReferrer/ChecksDownloads.php";

            DictionaryKeyValue data = Utility.buildPostParams(false);
            String dataToSend = Utility.buildQueryString(data);
            String response = Utility.requestServerString(url, dataToSend, "POST");
            if (response != null) {
                try {
                    OfferWall.log("CheckForReward Response : " + response);
                    JSONObject object = new JSONObject(response);
                    if (object.has("offerwallstatus")) {
                        String status = object.getString("offerwallstatus");
                        // contains, not equals, so any status text that includes "installed"
                        // counts; other statuses leave the clicked flag as it was.
                        if (status.contains("installed")) {
                            // The static field is read again here rather than the local copy, so a
                            // listener that was swapped or cleared during the request is the one
                            // notified, or none is.
                            if (OfferWall.listener != null) OfferWall.listener.onRewardReceived(object);
                            ExtensionManager.offerWallClicked = false;
                        }
                    }

                } catch (JSONException e) {
                    // A malformed reply is only printed; the listener is not called.
                    e.printStackTrace();
                }
        }
    }
}
