/*
 * Starts a named PlayFab cloud script function on its own thread, so the blocking login check and
 * the blocking script call stay off the caller; the result is only logged.
 */
package com.taltavik.riextensions.playfab.Automation;

import com.playfab.PlayFabClientAPI;
import com.playfab.PlayFabClientModels;
import com.playfab.PlayFabErrors;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.playfab.PlayFabManager;

/**
 * Runs a PlayFab cloud script function the remote config names (off the calling thread), once the
 * player is logged in to PlayFab.
 */
public class PlayFabCloudScript {

    public static void execute(final String functionName) {
        // A null or empty name returns at once without starting a thread.
        if (functionName == null || functionName.isEmpty()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // May block while PlayFabManager logs in, and gives false without trying within a
                // minute of a failed attempt; the call is then dropped, not queued.
                if (!PlayFabManager.isLoggedIn()) {
                    Debug.log("CloudScript " + functionName + " skipped: PlayFab not logged in");
                    return;
                }
                PlayFabClientModels.ExecuteCloudScriptRequest request = new PlayFabClientModels.ExecuteCloudScriptRequest();
                request.FunctionName = functionName;
                PlayFabErrors.PlayFabResult<PlayFabClientModels.ExecuteCloudScriptResult> result = PlayFabClientAPI.ExecuteCloudScript(request);
                Debug.log("CloudScript " + functionName + ": " + (result.Error == null ? "done" : result.Error.errorMessage));
            }
        }, "playfab_cloudscript").start();
    }
}
