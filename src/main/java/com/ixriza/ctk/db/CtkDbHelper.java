/*
 * Opens the single SQLite file behind the CTK stores through SQLiteOpenHelper. get caches one
 * helper per application context, and onCreate builds all four tables together when the file is
 * first created.
 */
package com.ixriza.ctk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The CTK database: events waiting for upload (one table per store) and the report server
 * addresses.
 */
class CtkDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "ctk_events.db";
    private static final int DB_VERSION = 1;

    /** Events of EventReporter. */
    static final String TABLE_EVENT = "event";
    /** Events of ClientEventReporter. */
    static final String TABLE_CLIENT_EVENT = "client_event";
    /** Rows of the report handlers, sent by ReportDispatcher. */
    static final String TABLE_LOG = "log";
    static final String TABLE_ADDRESS = "address";

    private static CtkDbHelper helper;

    /**
     * One helper per application; a new application context (a new process state) opens a new one.
     */
    static synchronized CtkDbHelper get(Context context) {
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        // Contexts are compared by identity, so a call with a different application context
        // replaces the cached helper.
        if (helper == null || helper.context != app) {
            helper = new CtkDbHelper(app);
        }
        return helper;
    }

    private final Context context;

    private CtkDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{TABLE_EVENT, TABLE_CLIENT_EVENT, TABLE_LOG}) {
            // The three queue tables share one layout. AUTOINCREMENT keeps ids rising and never
            // reuses them, and status starts at 0 for each inserted row.
            db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, what_name TEXT,"
                    + " data TEXT, time_millis INTEGER, status INTEGER DEFAULT 0)");
        }
        db.execSQL("CREATE TABLE " + TABLE_ADDRESS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, domain TEXT, ip TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
