/*
 * Handles the result of a Firebase Dynamic Links lookup by taking the deep link URI and copying
 * each of its query parameters into a key/value map. It then hands the link and the map to the
 * DynamicLinks listener. That listener may not be registered yet, so delivery runs on a background
 * thread that waits for it.
 */
package com.taltavik.riextensions.firebase.tracking;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Set;

import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public final class DeepLinkSuccessListener implements OnSuccessListener<PendingDynamicLinkData>
{
    @Override
    public void onSuccess(PendingDynamicLinkData data) {
        Uri deepLink = null;
        if (data != null) {
            deepLink = data.getLink();
        }

        DynamicLinks.log("Link Found");
        DynamicLinks.log("deep link =   " + deepLink);

        final DictionaryKeyValue<String, String> params=new DictionaryKeyValue<>();
        // With no link nothing is delivered, though the log lines above still run and print null.
        if(deepLink==null) return;

        Set<String> keys = deepLink.getQueryParameterNames();
        for(String key:keys) {
            params.put(key, deepLink.getQueryParameter(key));
        }
        final Uri link = deepLink;
        Thread waitAndReportToListener = new Thread(new Runnable() {
            public int retries = 0, maxRetries = 5;

            @Override
            public void run()
            {
                // Polls once a second up to five times, giving the listener about five seconds to
                // appear; if it is still null after that, the link is dropped.
                while (DynamicLinks.getListener() == null && retries < maxRetries)
                {
                    retries++;
                    Utility.sleep(1000);
                }

                if (DynamicLinks.getListener() != null)
                    DynamicLinks.getListener().onDeepLink(link, params);
            }
        });
        waitAndReportToListener.start();
    }
}
