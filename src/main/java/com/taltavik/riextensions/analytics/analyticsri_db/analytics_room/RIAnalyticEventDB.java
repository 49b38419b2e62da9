/*
 * Creates the events table on first open, and drops and recreates it when the schema version
 * changes, so an upgrade discards any queued events. insert adds events, and oldest reads them in
 * batches, oldest first. deleteUpTo removes a batch after upload, given the batch's last id, and
 * count reports the queue length. Every access method is synchronized on the helper, so calls from
 * different threads do not interleave.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The queue of analytics events waiting for upload, an SQLite table in the app's databases:
 * each row is one event (name, parameters as JSON, time, session start, offset). Values always go
 * in as parameters.
 */
public class RIAnalyticEventDB extends SQLiteOpenHelper {

    public static final String NAME = "ri_analytics_events.db";
    public static final String TABLE = "events";

    public RIAnalyticEventDB(Context context) {
        // Schema version 1; raising it runs onUpgrade.
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, params TEXT, ts INTEGER, session_start INTEGER, event_offset TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * A null params is stored as "{}" so that oldest can always parse the column. insert returns
     * the new row id, or -1 when SQLite rejects the row.
     */
    public synchronized long insert(String name, JSONObject params, long timestamp, long sessionStart, String eventOffset) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("params", params == null ? "{}" : params.toString());
        values.put("ts", timestamp);
        values.put("session_start", sessionStart);
        values.put("event_offset", eventOffset);
        return getWritableDatabase().insert(TABLE, null, values);
    }

    public synchronized long count() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    /**
     * The oldest events, at most limit of them, as a JSON array of {id, event, params, ts,
     * session_start, offset}.
     */
    public synchronized JSONArray oldest(int limit) {
        JSONArray events = new JSONArray();
        // Ordering by id with AUTOINCREMENT gives insertion order, because ids only grow and are
        // never reused. The limit is passed as a string, as query expects.
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"id", "name", "params", "ts", "session_start", "event_offset"},
                null, null, null, null, "id ASC", String.valueOf(limit));
        try {
            // A JSON error stops the loop, and the events built so far are still returned.
            while (c.moveToNext()) {
                JSONObject e = new JSONObject();
                e.put("id", c.getLong(0));
                e.put("event", c.getString(1));
                e.put("params", new JSONObject(c.getString(2) == null ? "{}" : c.getString(2)));
                e.put("ts", c.getLong(3));
                e.put("session_start", c.getLong(4));
                // offset is added only when the column is not NULL, which is how parseEvent tells
                // that no offset was given.
                if (!c.isNull(5)) e.put("offset", c.getString(5));
                events.put(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        return events;
    }

    /** Removes the events up to and including the given id (the ones just uploaded). */
    public synchronized int deleteUpTo(long lastId) {
        // Because ids only grow, events inserted after the batch was read have larger ids and
        // survive. Returns the number of rows removed.
        return getWritableDatabase().delete(TABLE, "id <= ?", new String[]{String.valueOf(lastId)});
    }
}
