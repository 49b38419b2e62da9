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
        // A single thread keeps commits in the order flush submitted them.
        a = Executors.newSingleThreadExecutor();
    }

    private void c () {
        if (c == null) c = b.edit();
    }

    @Override
    public Preferences putString (String fieldName, String value) {
        c();
        c.putString(fieldName, value);
        return this;
    }

    @Override
    public String getString (String fieldName, String defaultValue) {
        // Reads go straight to b, so values written but not yet flushed are not visible here.
        return b.getString(fieldName, defaultValue);
    }

    @Override
    public void flush () {
        if (c != null) {
            // Captured so that writes after this flush start a new editor.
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

            // Cleared even if submit throws, in which case those pending writes are lost.
            c = null;
        }
    }

    @Override
    public Map get () {
        return b.getAll();
    }

    @Override
    public void remove (String fieldName) {
        c();
        c.remove(fieldName);
    }

}
