/*
 * Keeps string settings in a libGDX Preferences store opened by init, which must run before any
 * other call. putString writes to the store and flushes at once unless Game.deferSaves is set; in
 * that case the value is also kept in cache and dirty is raised until flushAndClear writes
 * everything out. getString answers from that cache first, then from the store.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.taltavik.newgameproject.Game;

import java.util.HashMap;
import java.util.Map;

public class Storage {
    public static HashMap cache = new HashMap();
    public static Preferences preferences;
    public static java.util.HashSet keys;
    public static boolean dirty;

    public static void flushAndClear() {
        try {
            dirty = false;
            preferences.flush();
            cache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Map getAll() {
        try {
            return preferences.get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void init() {
        keys = new java.util.HashSet();
        String key = "Sky_Force_2".replace(" ", "_");
        String key2 = "com.taltavik." + key;
        preferences = Gdx.app.getPreferences(key2);
    }

    public static String getString(String key, String defaultVal) {
        try {
            if (cache.containsKey(key))
                return (String) cache.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return preferences.getString(key, defaultVal);
    }

    public static void remove(String key) {
        // Removal is flushed at once, whatever deferSaves says.
        preferences.remove(key);
        preferences.flush();
    }

    public static void putString(String key, String value) {
        preferences.putString(key, value);

        if (!Game.deferSaves) {
            flushAndClear();
        } else {
            dirty = true;
            cache.put(key, value);
        }
    }
}
