/*
 * Reads text assets out of asset bundles and parses "key;value" files into DictionaryKeyValue
 * maps. readFileText removes a leading slash, returns null when ensureAssetBundled reports true,
 * and otherwise concatenates 1000-byte chunks from readChunk. loadKeyValues first returns any map
 * already stored in cache under the file name, then parses lines, skipping comments.
 * savePreference writes a string to a local file named by the key.
 */
package com.taltavik.platform;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Utility;

import java.io.IOException;
import java.io.InputStream;

public class LoadResources {


    public static DictionaryKeyValue cache;

    public static boolean exists(String filePath) {
        // Removing the leading slash lets "/data/a.txt" and "data/a.txt" resolve to the same
        // bundle file.
        if (filePath.startsWith("/")) {
            filePath = filePath.substring(1);
        }
        FileHandle handle = AssetsBundleManager.resolveBundleFile(filePath);
        return handle.exists();
    }

    public static DictionaryKeyValue loadKeyValues(String fileName) {
        if (cache != null && cache.getValue(fileName) != null) {
            return (DictionaryKeyValue) (cache.getValue(fileName));
        }

        DictionaryKeyValue values = new DictionaryKeyValue();
        String defText;
        try {
            defText = readFileText(fileName);
        } catch (IOException e) {
            // A read failure is handled like an empty file: the caller gets an empty map instead
            // of an exception.
            Debug.print("Crash on searching for " + fileName);
            defText = "";
            e.printStackTrace();
        }
        // A null text means ensureAssetBundled returned true, and the result is an empty map.
        if (defText == null) {
            return values;
        }
        // Removing carriage returns lets CRLF files split on "\n" the same way as LF files.
        defText = defText.replace("\r", "").trim();
        String[] lines = Utility.splitByDelimiter(defText, "\n");
        for (String line : lines) {
            // Only lines that begin with "//" in the first column count as comments.
            if (line.startsWith("//")) {
                continue;
            }
            // For example, "speed; 12 // per second" gives key "speed" and value "12". Lines
            // without ";" are skipped, and fields after the second are ignored.
            String[] lineSplit = Utility.splitByRegex(line, ";");
            if (lineSplit.length > 1) {
                String key = lineSplit[0].trim();
                String value = lineSplit[1].trim();
                if (value.contains("//")) {
                    String[] split = Utility.splitByRegex(value, "//");
                    value = split[0].trim();
                }
                values.put(key, value);
            }
        }

        return values;
    }

    public static String readFileText(String fileName) throws IOException {
        if (fileName.startsWith("/")) {
            fileName = fileName.substring(1);
        }


        if (AssetsBundleManager.ensureAssetBundled(fileName)) {
            return null;
        }
        FileHandle handle = AssetsBundleManager.resolveBundleFile(fileName);

        Debug.print("Loading..." + fileName, (short) 64);
        InputStream stream = handle.read();
        String returnValue = "";


        byte[] buff = readChunk(stream);
        while (buff != null) {
            String chunk = new String(buff);
            returnValue += chunk;
            buff = readChunk(stream);
        }
        return returnValue;
    }

    /**
     * Reads up to 1000 bytes and returns them in an array trimmed to the count read. It returns
     * null at end of stream (-1) or when nothing was read.
     */
    public static byte[] readChunk(InputStream stream) throws IOException {

        byte[] buffer = new byte[1000];
        byte[] chunk;
        int bytesInbuffer = 0;

        bytesInbuffer = stream.read(buffer, 0, 1000);
        if (bytesInbuffer == 0 || bytesInbuffer == -1) {
            return null;
        }
        chunk = new byte[bytesInbuffer];
        System.arraycopy(buffer, 0, chunk, 0, bytesInbuffer);
        return chunk;
    }

    public static void savePreference(String key, String value) {
        FileHandle file = Gdx.files.local(key);
        // The false argument overwrites any earlier contents of the file instead of appending.
        file.writeString(value, false);
    }
}
