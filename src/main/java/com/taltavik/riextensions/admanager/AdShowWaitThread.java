/*
 * Waits for a spot's download and then shows it. While loadedAds holds the empty-String marker it
 * polls once a second. It returns without showing if the entry vanishes after a failed download;
 * otherwise it calls showAdSafely, which skips showAd's interval and disabled checks. spot must be
 * set before start, and on an exception the game gets a dismiss if a listener exists.
 */
package com.taltavik.riextensions.admanager;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;

class AdShowWaitThread extends Thread
{
    public String spot;
    public void run()
    {
        try
        {
            if (AdManager.getLoadedAds().get(spot) instanceof String)//Checks if the download thread put down the NOADCACHED Check.
            {
                Debug.log("Admanager:" + spot + ": (waiting for download to finish)");
            }
            while (!(AdManager.getLoadedAds().get(spot) == null) && (AdManager.getLoadedAds().get(spot) instanceof String))
            {
                Utility.sleepMillis(1000);
                
            }
            if (AdManager.getLoadedAds().get(spot) == null)
            {
                return;
            }
            AdManager.showAdSafely(spot);
        }
        catch (Exception e)
        {
            if (AdManager.getListener() != null)
            {
                AdManager.dismissCurrentAd();
            }
            Debug.printError("AdManager->showAd->thread:" + spot, e);
            Utility.logException("AdManager->showAd->thread:" + spot, e);
        }
    }
}
