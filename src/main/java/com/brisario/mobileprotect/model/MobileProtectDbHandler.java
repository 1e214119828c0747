/*
 * Stores SDK events in a local SQLite table, with one row per event keyed by its id string. Each
 * SdkEvent is flattened into text columns: the timestamp as decimal text and the context as JSON
 * text. The read methods rebuild events by reading those columns back by position. They therefore
 * depend on the column order fixed in onCreate.
 */
package com.brisario.mobileprotect.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileProtectDbHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "mobileprotect_db";
    // SdkEvent table name
    private static final String TABLE_SDK_EVENT = "sdk_event";
    // SdkEvent Table Columns names
    private static final String KEY_EVENT_ID = "eventId";
    private static final String KEY_EVENT_TIMESTAMP = "event_timestamp";
    private static final String KEY_EVENT_TYPE = "event_type";
    private static final String KEY_EVENT_CONTEXT = "event_context";

    public MobileProtectDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // The columns are created in id, timestamp, type, context order. The index reads 0 to 3
        // and the SELECT * queries rely on this order.
        String CREATE_SDK_EVENT_TABLE = "CREATE TABLE " + TABLE_SDK_EVENT + "("
                + KEY_EVENT_ID + " TEXT PRIMARY KEY,"
                + KEY_EVENT_TIMESTAMP + " TEXT,"
                + KEY_EVENT_TYPE + " TEXT,"
                + KEY_EVENT_CONTEXT + " TEXT"
                + ")";
        db.execSQL(CREATE_SDK_EVENT_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SDK_EVENT);

        // Create tables again
        onCreate(db);
    }

    // Adding a new event
    void insertSdkEvent(SdkEvent sdkEvent) {
        // insert reports a duplicate eventId by returning -1 rather than throwing, so the existing
        // row stays as it was.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues sdkEventContentValues = new ContentValues();
        sdkEventContentValues.put(KEY_EVENT_ID, sdkEvent.getEventId());
        sdkEventContentValues.put(KEY_EVENT_TIMESTAMP, sdkEvent.getEventTimeStamp());
        sdkEventContentValues.put(KEY_EVENT_TYPE, sdkEvent.getEventType());
        sdkEventContentValues.put(KEY_EVENT_CONTEXT, sdkEvent.getEventContext()
                                                             .getEventContextJson()
                                                             .toString());

        // Inserting Row
        db.insert(TABLE_SDK_EVENT, null, sdkEventContentValues);
        db.close(); // Closing database connection
    }

    // Getting single event
    SdkEvent getSdkEvent(int eventId) throws JSONException {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_SDK_EVENT,
                                 new String[] {KEY_EVENT_ID, KEY_EVENT_TIMESTAMP, KEY_EVENT_TYPE,
                                 KEY_EVENT_CONTEXT },
                                 KEY_EVENT_ID + "=?",
                                 new String[] {String.valueOf(eventId)},
                                 null,
                                 null,
                                 null,
                                 null);
        if (cursor != null)
            cursor.moveToFirst();


        try {
            SdkEvent sdkEvent = new SdkEvent();
            sdkEvent.setEventId(cursor.getString(0));
            // The timestamp column holds text, so it is parsed back to seconds; a non-numeric
            // value throws NumberFormatException.
            sdkEvent.setEventTimeStamp(Long.parseLong(cursor.getString(1)));
            sdkEvent.setEventType(cursor.getString(2));
            sdkEvent.setEventContext(EventContext.getEventContextFromJson(new JSONObject(cursor.getString(3))));

            return sdkEvent;
        } finally {
            cursor.close();
        }
    }

    // Getting All SdkEvents
    public List<SdkEvent> getAllSdkEvents() {
        List<SdkEvent> sdkEventList = new ArrayList<SdkEvent>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_SDK_EVENT;
        Cursor cursor = null;

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            // A failure while reading any row is logged and ends the loop. The rows read before it
            // are still returned.
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    SdkEvent sdkEvent = new SdkEvent();
                    sdkEvent.setEventId(cursor.getString(0));
                    sdkEvent.setEventTimeStamp(Long.parseLong(cursor.getString(1)));
                    sdkEvent.setEventType(cursor.getString(2));

                    sdkEvent.setEventContext(EventContext.getEventContextFromJson(new JSONObject(cursor.getString(3))));

                    // Adding event to list
                    sdkEventList.add(sdkEvent);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("MP_ANDROID", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        // return event list
        return sdkEventList;
    }

    // Updating single
    public int updateSdkEvent(SdkEvent sdkEvent) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_EVENT_TYPE, sdkEvent.getEventType());
        // eventId only selects the row and is not changed. The result is the number of rows
        // updated, which is 0 when no row has that id.
        values.put(KEY_EVENT_TIMESTAMP, sdkEvent.getEventTimeStamp());
        values.put(KEY_EVENT_CONTEXT, sdkEvent.getEventContext().getEventContextJson().toString());

        // updating row
        return db.update(TABLE_SDK_EVENT, values, KEY_EVENT_ID + " = ?",
                new String[] {String.valueOf(sdkEvent.getEventId())});
    }

    // Deleting single
    public void deleteSdkEvent(SdkEvent sdkEvent) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SDK_EVENT, KEY_EVENT_ID + " = ?",
                new String[] { String.valueOf(sdkEvent.getEventId()) });
        db.close();
    }


    // Getting SdkEvent Count
    public int getSdkEventsCount() {
        // The count is found by loading every row into a cursor and reading its size.
        String countQuery = "SELECT  * FROM " + TABLE_SDK_EVENT;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    public void deleteMultipleSdkEvents(List<SdkEvent> sdkEventList) {

        // nothing to delete; an empty IN list cannot be built
        if (sdkEventList.isEmpty()) {
            return;
        }

        // The ids are bound as parameters, one per placeholder. For example, three events give IN
        // (?,?,?) with their three ids.
        String [] sdkEventIdList = new String[sdkEventList.size()];

        for (int i = 0; i < sdkEventList.size(); i++) {
            sdkEventIdList[i] = sdkEventList.get(i).getEventId();
        }

        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DELETE FROM " + TABLE_SDK_EVENT + " WHERE " + KEY_EVENT_ID +
                " IN (" + makePlaceholders(sdkEventList.size()) + ")", sdkEventIdList);

        db.close();
    }

    String makePlaceholders(int len) {
        // The capacity is one character per id plus the commas between them: len 3 gives 5,
        // matching "?,?,?". len must be at least 1, which the empty-list check in
        // deleteMultipleSdkEvents ensures.
        StringBuilder sb = new StringBuilder(len * 2 - 1);
        sb.append("?");
        for (int i = 1; i < len; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }
}
