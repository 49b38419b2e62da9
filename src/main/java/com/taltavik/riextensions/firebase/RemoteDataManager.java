/*
 * Turns remote key/value configuration into local effects, chosen by each key's prefix. The
 * configuration comes either from a remote-config provider or from an Android Bundle. The effects
 * are analytics events (log_), POST parameters (postParam_), user properties (userProp_), stored
 * preference values with optional arithmetic, expiry and conditions (str_), and in-app messages
 * (msg_). All state is static, so setDefaultGameViewId and then initialize must run before any
 * processing call. Each processing pass first calls removeStaleKeys and then handles each key.
 * Every application is counted through recordApplied, so max_sessions limits hold across launches,
 * and both paths share checkConditions, stripPrefixes and the operator finders.
 */
package com.taltavik.riextensions.firebase;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.taltavik.riextensions.RemoteMessage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FlurryRemoteConfig;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so every caller shares one set of collections, counters and settings.
 */
public class RemoteDataManager {
    public static DictionaryKeyValue userPropsStore;                    //Parameters to be sent with POST calls
    /**
     * Messages that passed their session limit and conditions during a processing pass, added in
     * key iteration order.
     */
    public static ArrayList<RemoteMessage> messages;
    /**
     * String-valued user properties kept in memory, filled instead of sending the value to
     * AnalyticsManager.
     */
    public static DictionaryKeyValue userProps;
    /**
     * Created empty by initialize.
     */
    public static DictionaryKeyValue pendingParams;

    /**
     * Must hold a non-zero id before initialize. It is the view id of every message that gives no
     * viewID of its own.
     */
    public static int defaultGameViewId = 0;

    /**
     * Remote keys recorded by recordApplied on the previous run, loaded once in initialize and
     * compared by removeStaleKeys.
     */
    public static String[] storedKeys;

    /**
     * IAP ID lists taken from str_ values, each kept as the comma-joined text it arrived in. Being
     * a set, it holds a repeated list once.
     */
    public static Set<String> idsToCheck;

    /**
     * Initializes the Remote Data Management Structures
     */

    public static void initialize()
    {
        // Zero counts as unset, so a real view id of 0 can never be used here.
        if(defaultGameViewId == 0)
            throw  new IllegalStateException("Default Game View ID not Set..call setDefaultGameViewId(int) before init in AndroidLauncher");
        // Every collection is replaced, so calling initialize again discards all collected
        // messages, user properties and POST parameters.
        idsToCheck = new HashSet<>();
        userPropsStore = new DictionaryKeyValue();
        messages = new ArrayList<>();
        userProps= new DictionaryKeyValue();
        pendingParams = new DictionaryKeyValue();
        // recordApplied writes each key followed by a comma, e.g. "str_a,msg_b,". split drops the
        // trailing empty piece, giving {"str_a","msg_b"}.
        storedKeys = Storage.read("remoteKeys", "").split(",");

    }

    /**
     * Processes Data for various Providers
     * @param keys The Set of all keys to check
     * @param provider The name of the Provider
     */

    public static void processProviderData(Set<String> keys, remoteDataProviders provider)
    {
        // An exception not caught inside the loop lands in the final catch and ends the whole
        // pass, so later keys stay unprocessed.
        try
        {
            // Must come before the loop. It clears "remoteKeys", which recordApplied then rebuilds
            // from the keys applied during this pass.
            removeStaleKeys(keys);
            // store holds the values that str_ keys write and read back. defaults is the second
            // place checkConditions looks when store has no entry for a condition key.
            SharedPreferences store = Utility.getAppPrefs(true);
            SharedPreferences defaults = Utility.getSharedPrefs("_ri_remote_config_");

            for(String key : keys) {
                String data = null;

                // Reads the key from the chosen provider. A null result skips the key entirely.
                switch(provider)
                {
                    case firebase:
                        data = FirebaseRemoteConfigImpl.getValue(key);
                        break;
                    case flurry:
                        data = FlurryRemoteConfig.getString(key);
                        break;
                }

                if(data != null)
                {
                    Debug.log("Key = " + key + "Value = " + data.toString());
                    String value = data.toString();
                    // Prefixes are removed anywhere in both key and value. For example, key
                    // "str_json_coins" becomes "coins" and value "str_gold" becomes "gold".
                    String strippedKey = stripPrefixes(key);
                    String finalData = stripPrefixes(value);

                    // Handle Events
                    if (key.startsWith("log_")) {
                        try {
                            DictionaryKeyValue DKV = new DictionaryKeyValue();
                            JSONObject logParams = new JSONObject(finalData);
                            Iterator<String> iter = logParams.keys();
                            try {
                                while (iter.hasNext()) {
                                    Object key1 = iter.next();
                                    String key2 = (String) key1;
                                    DKV.put(key2, logParams.getString(key2));
                                }
                                Debug.log("eventName = ri_" + strippedKey);
                                Debug.log("Params = " + DKV.map.toString());
                                AnalyticsManager.logEvent("ri_" + strippedKey, DKV, false);
                            } catch (Exception e) {
                                System.out.println("Failed to log Event from experiment..");
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            System.out.println("Failed to log Event from experiment..");
                            e.printStackTrace();
                        }
                    }

                    // Post Params
                    if (key.startsWith("postParam_")) {
                        // Only the postParam_ prefix is cut from the key here, so
                        // "postParam_json_x" is stored as "json_x", while the value is still fully
                        // stripped.
                        userPropsStore.put(key.replace("postParam_", ""), finalData);
                    }
                    // User Props
                    if (key.startsWith("userProp_")) {
                        // The test is on the raw value, before stripping. "str_red" is kept
                        // locally as "red", while "42" is sent to analytics as "42".
                        if(data.toString().contains("str_")) //If its a string, keep it locally
                        {
                            userProps.put(strippedKey, finalData);
                        }
                        else
                            AnalyticsManager.setUserProperty(strippedKey, finalData);
                    }
                    //Static Storage
                    if (key.startsWith("str_")) {
                        // Defaults for fields the value leaves out: "NA" as value and default, one
                        // allowed application, and an expiryTime that is compared with
                        // System.currentTimeMillis() below.
                        String storageValue = "NA";
                        String operator = "";
                        int repeat = 1;
                        String iapIDs = "NA";
                        long expiryTime = 1924885800000L;
                        String defVal = "NA";
                        // A json_ value is an object with a required "value" and optional
                        // max_sessions, expire_on_time (epoch milliseconds), default_value,
                        // idsToCheck and conditions. A missing or unreadable "value" lands in the
                        // outer catch, and nothing is written.
                        boolean json = key.contains("json_");
                        boolean conditionsPassed = true;
                        if (json)
                        {
                            try
                            {
                                JSONObject strParams = new JSONObject(finalData);
                                storageValue = strParams.getString("value");
                                if(strParams.has("max_sessions"))
                                    repeat  = strParams.getInt("max_sessions");
                                if(strParams.has("expire_on_time"))
                                {
                                    expiryTime = strParams.getLong("expire_on_time");
                                }
                                if(strParams.has("default_value"))
                                {
                                    defVal = strParams.getString("default_value");
                                }
                                if(strParams.has("idsToCheck"))
                                {
                                    iapIDs = strParams.getString("idsToCheck");
                                    idsToCheck.add(iapIDs);
                                }
                                if(strParams.has("conditions"))
                                {
                                    try
                                    {
                                        // If any one alternative fully holds, the value goes
                                        // through. A non-numeric operand for a numeric comparison
                                        // throws, lands in the catch below and drops the value.
                                        conditionsPassed = checkConditions(store, defaults, strParams);
                                    }
                                    catch (Exception e)
                                    {
                                        Debug.log("Failed to Parse conditions..");
                                        e.printStackTrace();
                                        storageValue = null;
                                    }
                                }
                            }
                            catch (Exception err)
                            {
                                // storageValue is null here, so the true flag still leads to no
                                // write and no count.
                                conditionsPassed = true;
                                Debug.log("Failed To parse JSON storage value");
                                storageValue = null;
                            }
                        }
                        else
                        {
                            try
                            {
                                // The plain iap_ format is "value,id1,id2": the text before the
                                // first comma is the value and the rest is the ID list. Without a
                                // comma, indexOf returns -1, substring throws and the value is
                                // dropped.
                                if(key.contains("iap_"))
                                {
                                    int cutOff = 0;
                                    cutOff = finalData.indexOf(",");
                                    storageValue = finalData.substring(0, cutOff);
                                    cutOff = cutOff + 1;
                                    iapIDs = finalData.substring(cutOff, finalData.length());
                                    try
                                    {
                                        idsToCheck.add(iapIDs);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                }
                                else
                                {
                                    // The plain format is "default,value". For example, "0,+5"
                                    // gives defVal "0" and storageValue "+5". Fewer than two parts
                                    // throws and drops the value; parts after the second are
                                    // ignored.
                                    String[] parts = finalData.split(",");
                                    defVal = parts[0];
                                    storageValue = parts[1];
                                }
                            }
                            catch (Exception e)
                            {
                                storageValue = null;
                                e.printStackTrace();
                            }


                        }

                        // An absent preference reads back as defVal and so counts as unchanged,
                        // which lets a never-set IAP key pass. A key without iap_ skips both
                        // tests.
                        if(!key.contains("iap_") || (getStoredInt(strippedKey) > 0 || store.getString(strippedKey, defVal).equalsIgnoreCase(defVal))) //For IAP keys, apply only if applied before or still at the default value
                        {
                            if(conditionsPassed)
                            {
                                if (storageValue != null) //Valid value was set
                                {
                                    // The counter is raised before the repeat test. With repeat 1,
                                    // the first pass moves it from 0 to 1 and applies the value (1
                                    // <= 1); the next pass moves it to 2 and stops. So a value
                                    // applies repeat times in total.
                                    recordApplied(key, strippedKey);

                                    SharedPreferences.Editor editor = store.edit();
                                    String storedValue = "";
                                    boolean expired = false;
                                    try
                                    {
                                        // Once the current time passes expiryTime the value stops
                                        // applying. For iap_ keys this leads into the revoke
                                        // branch instead.
                                        expired = System.currentTimeMillis() > expiryTime;
                                    }
                                    catch (Exception err)
                                    {
                                        err.printStackTrace();
                                    }
                                    if (getStoredInt(strippedKey) <= repeat && !expired) // if repeat hasn't been exceeded
                                    {
                                        try
                                        {
                                            // Later checks in findArithmeticOperator win, so "+5"
                                            // gives "+", and a value such as "-3" is read as
                                            // "subtract 3". The operand is the value with every
                                            // copy of the operator removed.
                                            operator = findArithmeticOperator(storageValue);
                                            // The current preference, or defVal when absent, is
                                            // the left operand. With stored "10": "+5" writes
                                            // "15", "*2" writes "20" and "%3" writes "1".
                                            storedValue = store.getString(strippedKey, defVal);
                                            String operand = storageValue.replace(operator, "");
                                            switch (operator) {
                                                case "+":
                                                    storageValue = (Integer.parseInt(storedValue) + Integer.parseInt(operand)) + "";
                                                    break;
                                                case "-":
                                                    storageValue = (Integer.parseInt(storedValue) - Integer.parseInt(operand)) + "";
                                                    break;
                                                case "*":
                                                    storageValue = (Integer.parseInt(storedValue) * Integer.parseInt(operand)) + "";
                                                    break;
                                                case "/":
                                                    storageValue = (Integer.parseInt(storedValue) / Integer.parseInt(operand)) + "";
                                                    break;
                                                case "%":
                                                    storageValue = (Integer.parseInt(storedValue) % Integer.parseInt(operand)) + "";
                                                    break;
                                                // With no operator, the value is written unchanged
                                                // and replaces whatever was stored.
                                                case "":
                                                    //no operator
                                                default:
                                            }
                                            // A non-integer stored value (such as the default
                                            // "NA") or operand, or division by zero, throws before
                                            // this line, so the preference keeps its old value.
                                            editor.putString(strippedKey, storageValue);
                                            editor.apply();
                                        }
                                        catch (Exception err)
                                        {
                                            Debug.log("ERROR WHEN APPLYING OPERATOR");
                                        }
                                    }
                                    else if (key.contains("iap_")) //IF REVOKE
                                    {
                                        try
                                        {
                                            if(!iapIDs.equalsIgnoreCase("NA"))
                                            {
                                                // The ID list is split on commas. The preference is
                                                // removed only if no returned product has a
                                                // purchase, so one still-owned product keeps it, and
                                                // an empty array removes it.
                                                IAPProduct[] revoked = IAP.getProducts(iapIDs.split(","));
                                                if(revoked != null)
                                                {
                                                    boolean remove = true;
                                                    for(int i = 0; i < revoked.length; i++)
                                                    {
                                                        if(revoked[i].purchase != null) //Not all products have been revoked yet
                                                            remove = false;
                                                    }
                                                    if(remove) //All products are Revoked
                                                    {
                                                        editor.remove(strippedKey); //Revoke the set key
                                                        editor.apply();
                                                    }
                                                }

                                            }


                                        }
                                        catch (Exception err)
                                        {
                                            err.printStackTrace();
                                            Debug.log("Failed To Revoke IAP");
                                        }

                                    }


                                }

                            }
                        }
                    }

                    // Data Driven Messages
                    if (key.startsWith("msg_")) {
                        RemoteMessage message = null;
                        boolean cnditionsPass = true;
                        if (key.contains("json_"))
                        {
                            // Structured message
                            try
                            {
                                JSONObject messageParams = new JSONObject(finalData);
                                int viewId = defaultGameViewId;
                                // The title falls back to the stripped key when the field is
                                // missing or holds the text "null" in any letter case.
                                String title = messageParams.has("title") ? !messageParams.getString("title").equalsIgnoreCase("null") ? messageParams.getString("title") : strippedKey : strippedKey; //Explicit check for "NULL" values being entered..
                                // A message without a body is still built here but is dropped by
                                // the body check after parsing.
                                String body = messageParams.has("body") ? messageParams.getString("body") : null;
                                JSONArray buttons = messageParams.has("buttons") ? messageParams.getJSONArray("buttons") : null;
                                // viewID overrides defaultGameViewId for this message only.
                                if (messageParams.has("viewID"))
                                    viewId = messageParams.getInt("viewID");
                                // The count under the stripped key is passed in before
                                // recordApplied raises it.
                                message = new RemoteMessage(title, body, buttons, getStoredInt(strippedKey), viewId);
                                if (messageParams.has("min_launch_count"))
                                    messageParams.getInt("min_launch_count");
                                if (messageParams.has("max_launch_count"))
                                    messageParams.getInt("max_launch_count");
                                if (messageParams.has("expire_on_time"))
                                    messageParams.getLong("expire_on_time");
                                if (messageParams.has("max_sessions"))
                                    message.maxSessions = messageParams.getInt("max_sessions");
                                if (messageParams.has("conditions"))
                                {
                                    // Unlike the str_ branch, there is no inner catch here. A
                                    // condition that fails to parse reaches the catch below and
                                    // drops the message.
                                    cnditionsPass = checkConditions(store, defaults, messageParams);
                                }
                            }
                            catch (Exception err)
                            {
                                Debug.log("Failed To parse JSON message");
                                err.printStackTrace();
                                message = null;

                            }
                        }
                        else
                        {
                            // String only message
                            message = new RemoteMessage(strippedKey, finalData, null, getStoredInt(strippedKey), defaultGameViewId);
                        }

                        if (message != null && message.body != null) {
                            // A strict less-than, checked before recordApplied raises the count.
                            // With maxSessions 3 the message is queued at counts 0, 1 and 2, so it
                            // shows three times in all.
                            if (getStoredInt(strippedKey) < message.maxSessions && cnditionsPass) {
                                recordApplied(key, strippedKey);
                                messages.add(message);
                            }
                        }

                    }
                }
            }

        }
        catch (Exception e)
        {
            Debug.log("ERROR accessing Intent Extras");
            e.printStackTrace();
        }

    }

    /**
     * Processes data held in a Bundle
     * @param keys The Set of all keys to check
     * @param data The Bundle holding the values
     */

    public static void processBundleData(Set<String> keys, Bundle data)
    {
        // Handles the same prefixes and formats as processProviderData, except that it has no log_
        // branch. Values come from the Bundle and are turned into text with toString.
        try
        {
            // As in processProviderData, this must run before any recordApplied call in the loop
            // below.
            removeStaleKeys(keys);
            SharedPreferences store = Utility.getAppPrefs(true);
            SharedPreferences defaults = Utility.getSharedPrefs("_ri_remote_config_");

            for(String key : keys) {
                // A key missing from the Bundle gives null and is skipped.
                Object object = data.get(key);
                if(object != null) {
                    Debug.log("Key = " + key + "Value = " + object.toString());
                    String value = object.toString();
                    String strippedKey = stripPrefixes(key);
                    String finalData = stripPrefixes(value);
                    // Post Params
                    if (key.startsWith("postParam_")) {
                        userPropsStore.put(key.replace("postParam_", ""), finalData);
                    }
                    // User Props
                    if (key.startsWith("userProp_")) {
                        // As with providers, the check runs on the raw value text: a value holding
                        // "str_" stays local, anything else goes to AnalyticsManager.
                        if(object.toString().contains("str_")) //If its a string, keep it locally
                        {
                            userProps.put(strippedKey, finalData);
                        }
                        else
                            AnalyticsManager.setUserProperty(strippedKey, finalData);
                    }

                    //Static Storage
                    if (key.startsWith("str_")) {
                        String storageValue = "NA";
                        String operator = "";
                        int repeat = 1;
                        String iapIDs = "NA";
                        // Same defaults as the provider path. expiryTime is compared with
                        // System.currentTimeMillis() further down.
                        long expiryTime = 1924885800000L;
                        String defVal = "NA";
                        boolean json = key.contains("json_");
                        boolean conditionsPassed = true;
                        if (json)
                        {
                            try
                            {
                                JSONObject strParams = new JSONObject(finalData);
                                storageValue = strParams.getString("value");
                                if(strParams.has("max_sessions"))
                                    repeat  = strParams.getInt("max_sessions");
                                if(strParams.has("expire_on_time"))
                                {
                                    expiryTime = strParams.getLong("expire_on_time");
                                }
                                if(strParams.has("default_value"))
                                {
                                    defVal = strParams.getString("default_value");
                                }
                                if(strParams.has("idsToCheck"))
                                {
                                    iapIDs = strParams.getString("idsToCheck");
                                }
                                if(strParams.has("conditions"))
                                {
                                    try
                                    {
                                        // A parse failure in the conditions drops the value,
                                        // through the inner catch.
                                        conditionsPassed = checkConditions(store, defaults, strParams);
                                    }
                                    catch (Exception e)
                                    {
                                        Debug.log("Failed to Parse conditions..");
                                        e.printStackTrace();
                                        storageValue = null;
                                    }
                                }
                            }
                            catch (Exception err)
                            {
                                conditionsPassed = true;
                                Debug.log("Failed To parse JSON storage value");
                                storageValue = null;
                            }
                        }
                        else
                        {
                            try
                            {
                                // Plain iap_ values are "value,id1,id2". Here the ID list is only
                                // used for revoking and is not added to idsToCheck.
                                if(key.contains("iap_"))
                                {
                                    int cutOff = 0;
                                    cutOff = finalData.indexOf(",");
                                    storageValue = finalData.substring(0, cutOff);
                                    cutOff = cutOff + 1;
                                    iapIDs = finalData.substring(cutOff, finalData.length());

                                }
                                else
                                {
                                    // "default,value" split. For example, "NA,hello" stores
                                    // "hello" and uses "NA" as the fallback when reading the
                                    // current preference.
                                    String[] parts = finalData.split(",");
                                    defVal = parts[0];
                                    storageValue = parts[1];
                                }
                            }
                            catch (Exception e)
                            {
                                storageValue = null;
                                e.printStackTrace();
                            }


                        }

                        // Same IAP gate as the provider path: the value goes through if it was
                        // applied before, or if the preference is absent or still equals defVal.
                        if(!key.contains("iap_") || (getStoredInt(strippedKey) > 0 || store.getString(strippedKey, defVal).equalsIgnoreCase(defVal))) //For IAP keys, apply only if applied before or still at the default value
                        {
                            if(conditionsPassed)
                            {
                                if (storageValue != null) //Valid value was set
                                {
                                    // Counting happens before the repeat test, so a str_ value
                                    // applies at most repeat times across passes.
                                    recordApplied(key, strippedKey);

                                    SharedPreferences.Editor editor = store.edit();
                                    String storedValue = "";
                                    boolean expired = false;
                                    try
                                    {
                                        expired = System.currentTimeMillis() > expiryTime;
                                    }
                                    catch (Exception err)
                                    {
                                        err.printStackTrace();
                                    }
                                    if (getStoredInt(strippedKey) <= repeat && !expired) // if repeat hasn't been exceeded
                                    {
                                        try
                                        {
                                            // Operator detection and arithmetic match the provider
                                            // path. Any parse or arithmetic failure leaves the
                                            // stored preference untouched.
                                            operator = findArithmeticOperator(storageValue);
                                            storedValue = store.getString(strippedKey, defVal);
                                            String operand = storageValue.replace(operator, "");
                                            switch (operator) {
                                                case "+":
                                                    storageValue = (Integer.parseInt(storedValue) + Integer.parseInt(operand)) + "";
                                                    break;
                                                case "-":
                                                    storageValue = (Integer.parseInt(storedValue) - Integer.parseInt(operand)) + "";
                                                    break;
                                                case "*":
                                                    storageValue = (Integer.parseInt(storedValue) * Integer.parseInt(operand)) + "";
                                                    break;
                                                case "/":
                                                    storageValue = (Integer.parseInt(storedValue) / Integer.parseInt(operand)) + "";
                                                    break;
                                                case "%":
                                                    storageValue = (Integer.parseInt(storedValue) % Integer.parseInt(operand)) + "";
                                                    break;
                                                case "":
                                                    //no operator
                                                default:
                                            }
                                            // apply writes the preference asynchronously, but
                                            // later reads through the same store in this pass see
                                            // it.
                                            editor.putString(strippedKey, storageValue);
                                            editor.apply();
                                        }
                                        catch (Exception err)
                                        {
                                            Debug.log("ERROR WHEN APPLYING OPERATOR");
                                        }
                                    }
                                    else if (key.contains("iap_")) //IF REVOKE
                                    {
                                        try
                                        {
                                            if(!iapIDs.equalsIgnoreCase("NA"))
                                            {
                                                // The preference is removed only when none of the
                                                // returned products carries a purchase.
                                                IAPProduct[] revoked = IAP.getProducts(iapIDs.split(","));
                                                if(revoked != null)
                                                {
                                                    boolean remove = true;
                                                    for(int i = 0; i < revoked.length; i++)
                                                    {
                                                        if(revoked[i].purchase != null) //Not all products have been revoked yet
                                                            remove = false;
                                                    }
                                                    if(remove) //All products are Revoked
                                                    {
                                                        editor.remove(strippedKey); //Revoke the set key
                                                        editor.apply();
                                                    }
                                                }

                                            }

                                        }
                                        catch (Exception err)
                                        {
                                            err.printStackTrace();
                                            Debug.log("Failed To Revoke IAP");
                                        }

                                    }


                                }

                            }
                        }
                    }

                    // Data Driven Messages
                    if (key.startsWith("msg_")) {
                        RemoteMessage message = null;
                        boolean conditionsPass = true;
                        if (key.contains("json_"))
                        {
                            // Structured message
                            try
                            {
                                JSONObject messageParams = new JSONObject(finalData);
                                int viewId = defaultGameViewId;
                                // The title falls back to the stripped key when missing or when it
                                // is the literal text "null".
                                String title = messageParams.has("title") ? !messageParams.getString("title").equalsIgnoreCase("null") ? messageParams.getString("title") : strippedKey : strippedKey; //Explicit check for "NULL" values being entered..
                                String body = messageParams.has("body") ? messageParams.getString("body") : null;
                                JSONArray buttons = messageParams.has("buttons") ? messageParams.getJSONArray("buttons") : null;
                                if (messageParams.has("viewID"))
                                    viewId = messageParams.getInt("viewID");
                                message = new RemoteMessage(title, body, buttons, getStoredInt(strippedKey), viewId);
                                if (messageParams.has("min_launch_count"))
                                    messageParams.getInt("min_launch_count");
                                if (messageParams.has("max_launch_count"))
                                    messageParams.getInt("max_launch_count");
                                if (messageParams.has("expire_on_time"))
                                    messageParams.getLong("expire_on_time");
                                if (messageParams.has("max_sessions"))
                                    message.maxSessions = messageParams.getInt("max_sessions");
                                if (messageParams.has("conditions"))
                                {
                                    // Any condition parse failure propagates to the catch below
                                    // and drops the message.
                                    conditionsPass = checkConditions(store, defaults, messageParams);
                                }
                            }
                            catch (Exception err)
                            {
                                Debug.log("Failed To parse JSON message");
                                err.printStackTrace();
                                message = null;

                            }
                        }
                        else
                        {
                            // String only message
                            message = new RemoteMessage(strippedKey, finalData, null, getStoredInt(strippedKey), defaultGameViewId);
                        }

                        if (message != null && message.body != null) {
                            // The count is checked before it is raised, so a message is queued
                            // maxSessions times in total.
                            if (getStoredInt(strippedKey) < message.maxSessions && conditionsPass) {
                                recordApplied(key, strippedKey);
                                messages.add(message);
                            }
                        }

                    }
                }
            }

        }
        catch (Exception e)
        {
            Debug.log("ERROR accessing Intent Extras");
            e.printStackTrace();
        }



    }

    /**
     * Returns the integer value stored under a key
     * @param key the storage key
     * @return the stored integer, 0 if none is stored
     */

    public static int getStoredInt(String key)
    {
        // Parses the counter kept under key. Counters written by recordApplied are always integer
        // text; any other stored text throws NumberFormatException.
        return Integer.parseInt(Storage.read(key, "0"));
    }


    /**
     * Finds Arithmetic Operators in value
     * @param value the value string to analyze
     * @return the operator found, or an empty string
     */

    public static String findArithmeticOperator(String value)
    {
        // Each later check overwrites the earlier result, so the precedence from highest is %, /,
        // *, -, +. For example, "+5" gives "+", while a value holding both "+" and "-" gives "-".
        String operator = "";
        operator = value.contains("+") ? "+" : operator;
        operator = value.contains("-") ? "-" : operator;
        operator = value.contains("*") ? "*" : operator;
        operator = value.contains("/") ? "/" : operator;
        operator = value.contains("%") ? "%" : operator;
        return operator;
    }


    /**
     * Removes storage entries named by last run's keys that are absent from newKeys, then clears
     * "remoteKeys" so it lists only keys applied from now on. storedKeys is not re-read, so
     * repeated calls compare against the list loaded by initialize.
     */
    public static void removeStaleKeys(Set<String> newKeys) {
        //Clear stored keys that are no longer present
        if (storedKeys != null && storedKeys.length > 0) {
            for (String storedKey : storedKeys) {
                if (!newKeys.contains(storedKey)) {
                    Storage.remove(storedKey);
                }
            }
        }

        Storage.remove("remoteKeys");
    }



    public static void recordApplied(String remoteKey, String key)
    {
        // Appends the full remote key with a trailing comma, so a key applied more than once in a
        // pass appears more than once in the list.
        Storage.save("remoteKeys", Storage.read("remoteKeys", "") + remoteKey + ",");
        // The counter is stored under the stripped key. The max_sessions and repeat checks read it
        // back through getStoredInt.
        Storage.save(key, getStoredInt(key) + 1 + "");
    }

    /**
     * Must be called with a non-zero id before initialize, or initialize throws.
     */
    public static void setDefaultGameViewId(int id) { defaultGameViewId = id; }



    /**
     *  Finds Comparison Operators in Value
     * @param value the value string to analyze
     * @return the operator found, or an empty string
     */

    public static String findComparisonOperator(String value)
    {
        // Later checks overwrite earlier ones, so ">=" and "<=" beat their single characters and
        // "=", while "~" and "!" beat all others. For example, "<=5" moves through "=", then "<",
        // then "<=".
        String operator = "";
        operator = value.contains("=") ? "=" : operator;
        operator = value.contains(">") ? ">" : operator;
        operator = value.contains("<") ? "<" : operator;
        operator = value.contains(">=") ? ">=" : operator;
        operator = value.contains("<=") ? "<=" : operator;
        operator = value.contains("~") ? "~" : operator;
        operator = value.contains("!") ? "!" : operator;
        return operator;
    }


    /**
     * conditions is an array of objects. Within one object every entry must hold (AND), and the
     * method returns true on the first object that fully holds (OR). An empty array returns false.
     * For example, [{"level":">=5","coins":"<100"},{"vip":"yes"}] passes when level is at least 5
     * and coins is under 100, or when vip equals "yes".
     */
    public static boolean checkConditions(SharedPreferences store, SharedPreferences defaults, JSONObject parent) throws JSONException
    {
        boolean passedStorageConditions = false;
        JSONArray conditionsArray = parent.getJSONArray("conditions");
        int size = conditionsArray.length();
        boolean[] success = new boolean[size];
        for (int i = 0; i < size; i++)
        {
            // Each alternative starts as passing, and every entry in it can only keep or clear
            // that flag.
            success[i] = true;
            Iterator<String> iterator = conditionsArray.getJSONObject(i).keys();
            JSONObject OR_condition = conditionsArray.getJSONObject(i);
            while (iterator.hasNext()) {
                String cond_key = iterator.next();
                String value = OR_condition.getString(cond_key);
                // Each condition key is looked up in store, then in defaults, then through
                // Utility.getFallbackValue.
                String condition_stored_value = store.getString(cond_key, defaults.getString(cond_key, Utility.getFallbackValue(cond_key)));
                String comparison_operator = findComparisonOperator(value);
                // The operand is the value with the operator removed, e.g. ">=5" gives "5" and
                // "~red" gives "red".
                String operand = value.replace(comparison_operator, "");
                switch (comparison_operator) {
                    case ">":
                        // Numeric operators parse both sides as int. Non-numeric text throws
                        // NumberFormatException, which escapes to the caller.
                        success[i] = success[i] && Integer.parseInt(condition_stored_value) > Integer.parseInt(operand);
                        break;
                    case ">=":
                        success[i] = success[i] && Integer.parseInt(condition_stored_value) >= Integer.parseInt(operand);
                        break;
                    case "<=":
                        success[i] = success[i] && Integer.parseInt(condition_stored_value) <= Integer.parseInt(operand);
                        break;
                    case "<":
                        success[i] = success[i] && Integer.parseInt(condition_stored_value) < Integer.parseInt(operand);
                        break;
                    case "=":
                        success[i] = success[i] &&  Integer.parseInt(condition_stored_value) == Integer.parseInt(operand);
                        break;
                    case "~":
                        // "~" tests case-sensitive containment, e.g. stored "darkred" with "~red"
                        // passes.
                        success[i] = success[i] && condition_stored_value.contains(operand);
                        break;
                    case "!":
                        // "!" passes when the stored value differs from the operand, ignoring
                        // case.
                        success[i] =  success[i] && !condition_stored_value.equalsIgnoreCase(operand);
                        break;
                    case "":
                        // With no operator, the test is case-insensitive equality with the whole
                        // value.
                        success[i] = success[i] && condition_stored_value.equalsIgnoreCase(value);
                        break;
                    default:
                        break;
                }

            }
            // Stops at the first passing alternative; later alternatives are not evaluated, so
            // their parse errors cannot surface.
            if (success[i]) {
                return true;
            }
        }
        return passedStorageConditions;
    }
    /**
     * Removes Prefixes from the keys
     * @param input String to be purged
     * @return The purged String
     */

    public static String stripPrefixes(String input)
    {
        // Replaces every occurrence, not only a leading one. For example, "str_json_iap_gems"
        // becomes "gems", and text inside a value loses these markers too.
        return input.replace("str_", "").replace("msg_", "").replace("userProp_", "").replace("postParam_", "").replace("json_", "").replace("iap_", "").replace("log_", ""); //Remove prefixes
    }

    /**
     * Selects which remote-config source processProviderData reads each key from.
     */
    public enum remoteDataProviders
    {
        flurry,
        firebase
    }
}
