/*
 * Stores events waiting for upload in three tables, one per store, which share the same columns
 * and the same private helpers for count, query, insert and delete. Reporters read a batch with a
 * query method, send it, and delete exactly those rows by id once the server takes them. Rows
 * inserted here get their id written back, which is what lets that later delete find them. init
 * must run before any call: until then every helper fails inside its own catch, so counts read 0,
 * queries return nothing, and inserts are reported as errors.
 */
package com.ixriza.ctk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixriza.ctk.model.EventModel;
import com.ixriza.ctk.report.ReportManager;
import com.ixriza.ctk.util.CtkLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Events waiting for upload, oldest first. Each store (events, client events, handler logs) has
 * its own table, so no two reporters send the same row.
 */
public class EventDbManager {

    private static final EventDbManager instance = new EventDbManager();

    private volatile CtkDbHelper helper;

    public static EventDbManager getInstance() {
        return instance;
    }

    private EventDbManager() {
    }

    public void init(Context context) {
        helper = CtkDbHelper.get(context);
    }

    public long getCount() {
        return count(CtkDbHelper.TABLE_EVENT);
    }

    public ArrayList<EventModel> queryEvents(int max) {
        return query(CtkDbHelper.TABLE_EVENT, max);
    }

    public void insertEvent(EventModel event) {
        insert(CtkDbHelper.TABLE_EVENT, event);
    }

    public void insertEvents(List<EventModel> events) {
        insertAll(CtkDbHelper.TABLE_EVENT, events);
    }

    public void deleteEvents(List<EventModel> events) {
        delete(CtkDbHelper.TABLE_EVENT, events);
    }

    public long getClientCount() {
        return count(CtkDbHelper.TABLE_CLIENT_EVENT);
    }

    public ArrayList<EventModel> queryClientEvents(int max) {
        return query(CtkDbHelper.TABLE_CLIENT_EVENT, max);
    }

    public void insertClientEvents(List<EventModel> events) {
        insertAll(CtkDbHelper.TABLE_CLIENT_EVENT, events);
    }

    public void deleteClientEvents(List<EventModel> events) {
        delete(CtkDbHelper.TABLE_CLIENT_EVENT, events);
    }

    public long getLogCount() {
        return count(CtkDbHelper.TABLE_LOG);
    }

    public ArrayList<EventModel> queryLogs(int max) {
        return query(CtkDbHelper.TABLE_LOG, max);
    }

    public void insertLogs(List<EventModel> events) {
        insertAll(CtkDbHelper.TABLE_LOG, events);
    }

    public void deleteLogs(List<EventModel> events) {
        delete(CtkDbHelper.TABLE_LOG, events);
    }

    /**
     * Every operation goes through here, so an uninitialized manager throws, and each helper's
     * catch turns that into its own fallback.
     */
    private SQLiteDatabase db() {
        CtkDbHelper h = helper;
        if (h == null) {
            throw new IllegalStateException("EventDbManager.init has not been called");
        }
        return h.getWritableDatabase();
    }

    /**
     * A failed count is logged and reads as 0.
     */
    private long count(String table) {
        try {
            return DatabaseUtils.queryNumEntries(db(), table);
        } catch (Exception e) {
            CtkLog.error("count " + table + " failed: " + e);
            return 0;
        }
    }

    /**
     * The oldest max rows; none when max is not positive.
     */
    private ArrayList<EventModel> query(String table, int max) {
        ArrayList<EventModel> events = new ArrayList<>();
        if (max <= 0) {
            return events;
        }
        // The limit is passed as text and rows come back ordered by id; columns are read by
        // position, so their order here must match the getters below.
        try (Cursor cursor = db().query(table, new String[]{"id", "what_name", "data", "time_millis", "status"},
                null, null, null, null, "id", String.valueOf(max))) {
            while (cursor.moveToNext()) {
                EventModel event = new EventModel();
                event.setId(cursor.getLong(0));
                event.setWhatName(cursor.getString(1));
                event.setData(cursor.getString(2));
                event.setTimeMillis(cursor.getLong(3));
                event.setStatus(cursor.getInt(4));
                events.add(event);
            }
        } catch (Exception e) {
            CtkLog.error("query " + table + " failed: " + e);
        }
        return events;
    }

    /**
     * Rows are inserted one by one without a transaction, so a failure drops only that row and the
     * rest are still stored.
     */
    private void insertAll(String table, List<EventModel> events) {
        if (events == null) {
            return;
        }
        for (EventModel event : events) {
            insert(table, event);
        }
    }

    /**
     * A failed insert is reported as a CTK error carrying the event.
     */
    private void insert(String table, EventModel event) {
        try {
            ContentValues values = new ContentValues();
            values.put("what_name", event.getWhatName());
            values.put("data", event.getData());
            values.put("time_millis", event.getTimeMillis());
            values.put("status", event.getStatus());
            // insertOrThrow turns a failed insert into an exception rather than a -1 id, so it
            // reaches the catch and is reported; the new id is written back so the row can be
            // deleted after upload.
            long id = db().insertOrThrow(table, null, values);
            event.setId(id);
        } catch (Exception e) {
            CtkLog.error("insert into " + table + " failed: " + e);
            ReportManager.getInstance().reportCacheInsertError(table, String.valueOf(e), event);
        }
    }

    private void delete(String table, List<EventModel> events) {
        if (events == null || events.isEmpty()) {
            return;
        }
        try {
            SQLiteDatabase db = db();
            db.beginTransaction();
            try {
                for (EventModel event : events) {
                    // Rows are matched only by id; an id that is no longer stored deletes nothing.
                    // All deletes of the batch share one transaction, so a throw keeps every row
                    // for the next try.
                    db.delete(table, "id = ?", new String[]{String.valueOf(event.getId())});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            CtkLog.error("delete from " + table + " failed: " + e);
        }
    }
}
