/*
 * Handles the answer to a request that another thread is waiting on through the shared
 * PlatformService flags, without calling a listener. Status 200 stores the body in serverResponse,
 * and every path, including failure and cancellation, sets requestDone so the waiting loop ends.
 * It never clears serverResponse on other statuses, so the sender has to null it before the
 * request goes out.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Net;
import com.taltavik.debug.Debug;

class ServerStringResponseHandler implements Net.HttpResponseListener {
    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        int status = -1;
        try {
            status = httpResponse.getStatus().getStatusCode();
            if (status == 200) {
                PlatformService.setServerResponse(httpResponse.getResultAsString());
                PlatformService.setRequestDone(true);
            } else {
                // serverResponse is left as the sender set it, which is how a non-200 answer reads
                // as null.
                PlatformService.setRequestDone(true);
            }
        } catch (Exception e) {
            Debug.printError("PlatformService->GetStringFromServerIN:" + status, e);
            PlatformService.logException("PlatformService->GetStringFromServerIN:" + status, e);
            PlatformService.setServerResponse(null);
            PlatformService.setRequestDone(true);
        }
    }

    @Override
    public void failed(Throwable t) {
        // Only the flag is set; the Throwable is not logged.
        PlatformService.setRequestDone(true);
    }

    @Override
    public void cancelled() {
        PlatformService.setRequestDone(true);
    }
}
