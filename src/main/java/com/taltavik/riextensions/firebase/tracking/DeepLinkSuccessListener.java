package com.taltavik.riextensions.firebase.tracking;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Set;

import d.e.d.n.b;

public final class DeepLinkSuccessListener implements OnSuccessListener<b>
{
    @Override
    public void onSuccess(b data) {
        Uri deepLink = null;
        if (data != null) {
            deepLink = data.a();
        }

        DynamicLinks.log("Link Found");
        DynamicLinks.log("deep link =   " + deepLink);

        final DictionaryKeyValue<String, String> params=new DictionaryKeyValue<>();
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
