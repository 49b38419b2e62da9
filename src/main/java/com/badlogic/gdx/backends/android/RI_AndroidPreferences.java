/*
 * Stores libGDX preferences in an Android SharedPreferences. Writes, clear and remove go to one
 * editor that c() creates on first use. Reads go straight to b, so they do not see those changes
 * until flush has handed the editor to the single-thread executor and its commit has run. flush
 * then drops the editor so the next write starts a new one.
 */
package com.badlogic.gdx.backends.android;

import android.content.SharedPreferences;

import com.badlogic.gdx.Preferences;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RI_AndroidPreferences implements Preferences {
    // pending editor, created on the first write
    public SharedPreferences.Editor c;
    // backing preferences
    public SharedPreferences b;
    // runs the commits off the caller's thread
    public ExecutorService a;

    public RI_AndroidPreferences (SharedPreferences preferences) {
        this.b = preferences;
        // One thread per instance runs commits in the order flush submitted them.
        a = Executors.newSingleThreadExecutor();
    }

    private void c () {
        // Reuses the pending editor, so every change since the last flush lands in one commit.
        if (c == null) c = b.edit();
    }

    @Override
    public Preferences putBoolean (String fieldName, boolean value) {
        c();
        c.putBoolean(fieldName, value);
        return this;
    }

    @Override
    public Preferences putInteger (String fieldName, int value) {
        c();
        c.putInt(fieldName, value);
        return this;
    }

    @Override
    public Preferences putLong (String fieldName, long value) {
        c();
        c.putLong(fieldName, value);
        return this;
    }

    @Override
    public Preferences putFloat (String fieldName, float value) {
        c();
        c.putFloat(fieldName, value);
        return this;
    }

    @Override
    public Preferences putString (String fieldName, String value) {
        c();
        c.putString(fieldName, value);
        return this;
    }

    /**
     * Values of any other type than Boolean, Integer, Long, Float and String are skipped.
     */
    @Override
    public Preferences put (Map<String, ?> values) {
        // A null value matches none of the checks and is skipped as well.
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) putBoolean(entry.getKey(), (Boolean) value);
            if (value instanceof Integer) putInteger(entry.getKey(), (Integer) value);
            if (value instanceof Long) putLong(entry.getKey(), (Long) value);
            if (value instanceof Float) putFloat(entry.getKey(), (Float) value);
            if (value instanceof String) putString(entry.getKey(), (String) value);
        }
        return this;
    }

    @Override
    public boolean getBoolean (String fieldName) {
        // Without a default, missing keys give false, 0 or "".
        return b.getBoolean(fieldName, false);
    }

    @Override
    public int getInteger (String fieldName) {
        return b.getInt(fieldName, 0);
    }

    @Override
    public long getLong (String fieldName) {
        return b.getLong(fieldName, 0);
    }

    @Override
    public float getFloat (String fieldName) {
        return b.getFloat(fieldName, 0);
    }

    @Override
    public String getString (String fieldName) {
        return b.getString(fieldName, "");
    }

    @Override
    public boolean getBoolean (String fieldName, boolean defaultValue) {
        return b.getBoolean(fieldName, defaultValue);
    }

    @Override
    public int getInteger (String fieldName, int defaultValue) {
        return b.getInt(fieldName, defaultValue);
    }

    @Override
    public long getLong (String fieldName, long defaultValue) {
        return b.getLong(fieldName, defaultValue);
    }

    @Override
    public float getFloat (String fieldName, float defaultValue) {
        return b.getFloat(fieldName, defaultValue);
    }

    @Override
    public String getString (String fieldName, String defaultValue) {
        return b.getString(fieldName, defaultValue);
    }

    @Override
    public void flush () {
        if (c != null) {
            // The editor is copied to a final local because the field is cleared below, possibly
            // before the task runs.
            final SharedPreferences.Editor pendingEditor = c;
            try{
                a.submit(new Runnable() {
                    @Override
                    public void run() {
                        pendingEditor.commit();
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }

            c = null;
        }
    }

    @Override
    public Map<String, ?> get () {
        return b.getAll();
    }

    @Override
    public boolean contains (String fieldName) {
        // Checks committed values only; a key put but not yet committed reports false.
        return b.contains(fieldName);
    }

    @Override
    public void clear () {
        // When the commit runs, Android applies the clear before any puts in the same editor,
        // whatever order they were called in.
        c();
        c.clear();
    }

    @Override
    public void remove (String fieldName) {
        c();
        c.remove(fieldName);
    }

}
