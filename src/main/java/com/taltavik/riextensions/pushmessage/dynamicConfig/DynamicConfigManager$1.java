package com.taltavik.riextensions.pushmessage.dynamicConfig;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a request for iap packs only and reports the result to the iap pack listener.
 */
class DynamicConfigManager$1 implements Runnable {
    public DictionaryKeyValue params;

    @Override
    public void run() {
        try {
            //Send Request to backend
            DictionaryKeyValue query = Utility.buildPostParams(true);

            // Extra params are added after the default post params, so they override keys with the
            // same name.
            if (params != null)
                query.putAll(params);

            query.put("IAPPackOnlyRequest", "true");

            String getIapPackFeedback = Utility.requestServerString("https://api.example/BackendManager/BackendManager.php", Utility.buildQueryString(query), "POST");
            Debug.log("IAPOnly Server Response " + getIapPackFeedback);

            JSONObject serverFeedback = null;
            try {
                serverFeedback = new JSONObject(getIapPackFeedback);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (DynamicConfigManager.getIapPackListener() != null)
                DynamicConfigManager.getIapPackListener().onIapPackReceived(serverFeedback != null ? serverFeedback.getJSONObject("iap_pack") : serverFeedback);

            DynamicConfigManager.iapOnlyRequestState = DynamicConfigManager.iapOnlyRequestStates.finished;
        } catch (Exception e) {
            // The state is set to finished even on failure so a later request is not blocked.
            DynamicConfigManager.iapOnlyRequestState = DynamicConfigManager.iapOnlyRequestStates.finished;
        }
    }
}
