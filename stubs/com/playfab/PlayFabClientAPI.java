// Stand-in for PlayFab's client API (the served client-sdk 0.65 lacks the calls' CatalogVersion
// and Fulfillments): there is no PlayFab service here, so every call answers ServiceUnavailable:
// receipts stay unvalidated (unpaid) and title data stays empty, so the code's defaults apply.
package com.playfab;

public final class PlayFabClientAPI {
    private PlayFabClientAPI() {
    }

    public static PlayFabErrors.PlayFabResult<PlayFabClientModels.ValidateGooglePlayPurchaseResult> ValidateGooglePlayPurchase(
            PlayFabClientModels.ValidateGooglePlayPurchaseRequest request) {
        return unavailable();
    }

    public static PlayFabErrors.PlayFabResult<PlayFabClientModels.GetTitleDataResult> GetTitleData(
            PlayFabClientModels.GetTitleDataRequest request) {
        return unavailable();
    }

    public static PlayFabErrors.PlayFabResult<PlayFabClientModels.LoginResult> LoginWithAndroidDeviceID(
            PlayFabClientModels.LoginWithAndroidDeviceIDRequest request) {
        return unavailable();
    }

    public static PlayFabErrors.PlayFabResult<PlayFabClientModels.ExecuteCloudScriptResult> ExecuteCloudScript(
            PlayFabClientModels.ExecuteCloudScriptRequest request) {
        return unavailable();
    }

    private static <T> PlayFabErrors.PlayFabResult<T> unavailable() {
        PlayFabErrors.PlayFabError error = new PlayFabErrors.PlayFabError();
        error.httpStatus = "ServiceUnavailable";
        error.pfErrorCode = PlayFabErrors.PlayFabErrorCode.ServiceUnavailable;
        error.errorMessage = "No PlayFab service is reachable from this device";
        PlayFabErrors.PlayFabResult<T> result = new PlayFabErrors.PlayFabResult<>();
        result.Error = error;
        return result;
    }
}
