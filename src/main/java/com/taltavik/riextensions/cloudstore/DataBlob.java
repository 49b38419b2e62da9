/*
 * Wraps a JSONObject parsed from the given text. prepareForCommit writes every non-null extension
 * pref into it as a string and adds _commitTime. toMap and toString read the result back as
 * strings or as JSON text.
 */
package com.taltavik.riextensions.cloudstore;

import com.taltavik.riextensions.utilities.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's saved key/value data as one JSON object, the form in which it is kept in a cloud
 * save slot. prepareForCommit takes in the current values of the extension prefs and stamps the
 * blob with the time of the commit.
 */
public class DataBlob {

    public final JSONObject data;

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public DataBlob(String json) throws JSONException {
        data = new JSONObject(json);
    }

    public void prepareForCommit() {
        try {
            Map<String, ?> prefs = Utility.getExtensionPrefs().getAll();
            for (Map.Entry<String, ?> entry : prefs.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    // Values are stored in their string form, so an int 3 becomes "3" and a
                    // boolean becomes "true"; a pref replaces a blob key of the same name.
                    data.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            // Milliseconds since the epoch as a string, written after the prefs, so it wins over a
            // pref named _commitTime.
            data.put("_commitTime", "" + System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString returns the text form of non-string values, so nested objects come back as
            // JSON strings.
            map.put(key, data.optString(key));
        }
        return map;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
