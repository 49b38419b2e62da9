/*
 * Static facade over Utility's preference helpers: read and get return a stored string or the
 * given default, remove deletes a key, and save writes one.
 */
package com.taltavik.riextensions.utilities;
import com.taltavik.debug.Debug;

public class Storage {
    public static String read(String key, String _default) {
        return Utility.getStringPref(key, _default);
    }

    public static String get(String key, String _default) {
        return read(key, _default);
    }

    public static void remove(String key) {
        Utility.removeExtensionPref(key);
    }

    public static void save(final String key, final String value) {

        // On the main thread the write is passed to Utility.executeInBackground. On any other
        // thread it runs synchronously on the caller's thread.
        if (Utility.isMainThread()) {
            Utility.executeInBackground(new Runnable() {
                @Override
                public void run() {
                    Utility.saveExtensionString(key, value);
                }
            });
        } else {
            Utility.saveExtensionString(key, value);
        }

    }

    public static void init() {
        Debug.log("Storage initialised");
    }
}
