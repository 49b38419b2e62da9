/*
 * Walks the resource with a pull parser and remembers the innermost open tag, so each text node is
 * matched to a key or a value. A pair is stored each time an entry closes.
 */
package com.taltavik.riextensions.utilities;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a defaults XML resource of the remote config form
 * (&lt;defaultsMap&gt;&lt;entry&gt;&lt;key&gt;..&lt;/key&gt;&lt;value&gt;..&lt;/value&gt;&lt;/entry&gt;...) into a map.
 */
public class XMLParser {

    public static Map<String, String> parse(Context context, int xmlResourceId) {
        Map<String, String> values = new LinkedHashMap<>();
        XmlResourceParser parser = context.getResources().getXml(xmlResourceId);
        try {
            String key = null;
            String value = null;
            String tag = null;
            // Every END_TAG resets tag to null, so whitespace text between elements is ignored.
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        // Clearing at each entry start keeps one entry's key and value from
                        // carrying into the next.
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    // Keys are trimmed, but values are kept exactly, spaces included.
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    // An entry without a key is skipped, and one without a value maps to "". A
                    // repeated key keeps its first position but takes the last value.
                    if ("entry".equals(parser.getName()) && key != null) values.put(key, value == null ? "" : value);
                    tag = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
        return values;
    }
}
