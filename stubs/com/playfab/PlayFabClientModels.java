// Stand-in for PlayFab's client request and result models used here.
package com.playfab;

import java.util.ArrayList;
import java.util.Map;

public class PlayFabClientModels {
    public static class ValidateGooglePlayPurchaseRequest {
        public String CatalogVersion;
        public String CurrencyCode;
        public Long PurchasePrice;
        public String ReceiptJson;
        public String Signature;
    }

    public static class ValidateGooglePlayPurchaseResult {
        public ArrayList<PurchaseReceiptFulfillment> Fulfillments;
    }

    public static class PurchaseReceiptFulfillment {
    }

    /**
     * Empty here, while PlayFab's request has a Keys list to ask for only some title data.
     */
    public static class GetTitleDataRequest {
    }

    public static class GetTitleDataResult {
        public Map<String, String> Data;
    }

    public static class LoginWithAndroidDeviceIDRequest {
        public String AndroidDeviceId;
        public Boolean CreateAccount;
    }

    public static class LoginResult {
        public String PlayFabId;
        public String SessionTicket;
    }

    public static class ExecuteCloudScriptRequest {
        public String FunctionName;
        public Object FunctionParameter;
    }

    public static class ExecuteCloudScriptResult {
        public Object FunctionResult;
    }
}
