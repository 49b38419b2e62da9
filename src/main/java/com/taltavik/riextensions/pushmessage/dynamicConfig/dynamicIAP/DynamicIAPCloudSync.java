/*
 * Turns a cloud JSON array into a map from IAP product id to a pool of output ids, drops the
 * products the store does not return, and saves the rest through DynamicConfigManager. init
 * replaces the static instance and cloudJson and parses each entry synchronously. runCloudSync
 * then checks the products and saves them on a new thread. Every path ends with
 * DynamicIAPManager.instance.onCloudSyncComplete: a null json, a parse exception, and the sync
 * thread's success or failure.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicIAPCloudSync
{
    /**
     * Maps each product id to a DictionaryKeyValue built from the "key|value" strings in its
     * output_ids. It is filled while parsing, then pruned and saved on the sync thread.
     */
    public DictionaryKeyValue productOutputIds = new DictionaryKeyValue();


    public static DynamicIAPCloudSync instance;
    public static JSONArray cloudJson;


    public static void init(JSONArray json)
    {
        cloudJson = null;
        instance = null;

        cloudJson = json;
        instance = new DynamicIAPCloudSync();
        instance.log("init called");
        instance.processCloudData();
    }

    public final void log(String message)
    {
        Debug.log("<<IAPCloudSync>> " + message);
    }

    public final void parseProductEntry(JSONObject productJson)
    {
        try
        {
            // Entries missing either field are skipped silently.
            if (productJson == null || !productJson.has("iap_product_id") || !productJson.has("output_ids"))
            {
                return;
            }
            String productId = productJson.getString("iap_product_id");
            JSONArray outputIdsJson = productJson.getJSONArray("output_ids");
            DictionaryKeyValue possibleRandomPool = new DictionaryKeyValue();

            // Each entry has the form "key|value"
            for (int i = 0; i < outputIdsJson.length(); i++)
            {
                String pair = outputIdsJson.getString(i);
                // "a|1" gives key "a" and value "1", and "a|1|x" keeps only "a" and "1". A string
                // with no "|" throws ArrayIndexOutOfBoundsException, caught below, and the whole
                // product is dropped because the put after the loop is never reached.
                String[] splitted = pair.split("\\|");
                possibleRandomPool.put(splitted[0], splitted[1]);
            }
            // A repeated iap_product_id replaces the earlier entry.
            productOutputIds.put(productId, possibleRandomPool);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void runCloudSync()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                try
                {
                    Object[] keys = productOutputIds.getKeys();
                    String[] ids = new String[keys.length];
                    for (int i = 0; i < keys.length; i++)
                    {
                        ids[i] = (String) keys[i];
                    }

                    IAPProduct[] products = IAP.getProducts(ids);
                    // This assumes products[i] belongs to ids[i]: a null slot removes that id from
                    // the map, and a null array removes nothing.
                    for (int i = 0; products != null && i < products.length; i++)
                    {
                        if (products[i] == null)
                        {
                            productOutputIds.remove(ids[i]);
                        }
                    }

                    // A map with every product removed is not saved, but the sync is still marked
                    // done and completion is still reported.
                    if (!productOutputIds.map.isEmpty())
                    {
                        DynamicConfigManager.instance.saveDynamicIAPData(productOutputIds);
                    }
                    log("SaveData onCloudSyncComplete");
                    Utility.saveExtensionString("DynamicIAPCloudSync", "true");
                    DynamicIAPManager.instance.onCloudSyncComplete();

                }
                catch (Exception me)
                {
                    log("Exception onCloudSyncComplete");
                    DynamicIAPManager.instance.onCloudSyncComplete();
                    me.printStackTrace();
                }
            }
        }).start();
    }

    public final void processCloudData()
    {
        if (cloudJson != null)
        {
            try
            {
                // An element that is not an object throws here; runCloudSync is then skipped and
                // completion is reported from the catch.
                for (int i = 0; i < cloudJson.length(); i++)
                {
                    parseProductEntry(cloudJson.getJSONObject(i));
                }
                runCloudSync();
            }
            catch (Exception me)
            {
                me.printStackTrace();
                log("Exception onCloudSyncComplete");
                DynamicIAPManager.instance.onCloudSyncComplete();
            }
        }
        else
            {
            log("Json null onCloudSyncComplete");

            DynamicIAPManager.instance.onCloudSyncComplete();
            }
    }
}
