/*
 * Persists queued events in SQLite. Each row holds an autoincrement id, the event's creation date,
 * its JSON and a retry counter. Rows are added with counter zero and read in id order, so getBlock
 * returns the oldest first. Deletion works either by id, using the id prefix of a getBlock row, or
 * by creation date. Each call opens the helper's database on demand.
 */
package com.mileren.newton.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mileren.newton.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the queued events: one row per event, keyed by its creation date.
 */
class CrudAdapter extends SQLiteOpenHelper {
    private static final String TAG = CrudAdapter.class.getCanonicalName();
    static final String DATABASE = "newton_queue.db";
    static final String TABLE = "events";

    CrudAdapter(Context context) {
        super(context, DATABASE, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An autoincrement id records insertion order. retry_counter starts at 0.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, creation_date TEXT NOT NULL, json TEXT NOT NULL, retry_counter INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void DumpToLog() {
        // A size of -1 dumps every row.
        for (String row : getBlock(-1)) Log.v(TAG, row);
    }

    int getSize() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    void addEvent(String creationDate, String json) {
        ContentValues values = new ContentValues();
        values.put("creation_date", creationDate);
        values.put("json", json);
        getWritableDatabase().insert(TABLE, null, values);
    }

    void remove_all() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    void deleteByKey(String creationDate) {
        // Every row sharing that creation date is removed together.
        getWritableDatabase().delete(TABLE, "creation_date = ?", new String[]{creationDate});
    }

    void deleteById(String id) {
        // The id comes from the text before the comma in a getBlock row.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    void incrementRetryCounter(String creationDate) {
        getWritableDatabase().execSQL("UPDATE " + TABLE + " SET retry_counter = retry_counter + 1 WHERE creation_date = ?", new Object[]{creationDate});
    }

    /**
     * The oldest size rows (all where size is negative), each as "id,json".
     */
    List<String> getBlock(int size) {
        List<String> rows = new ArrayList<>();
        // The rows are ordered by id, oldest first. getBlock(20) returns at most the 20 oldest,
        // getBlock(0) returns none, and a negative size applies no limit.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "json"}, null, null, null, null, "id", size < 0 ? null : String.valueOf(size));
        try {
            while (cursor.moveToNext()) rows.add(cursor.getLong(0) + "," + cursor.getString(1));
        } finally {
            cursor.close();
        }
        return rows;
    }
}
