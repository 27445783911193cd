/*
 * Keeps the list of report server addresses in one database table, through a single shared
 * instance. init must run first: until it sets the helper, reads return an empty list and saves do
 * nothing. saveAddresses swaps the whole list in one transaction, and getAddresses reads it back
 * ordered by id.
 */
package com.ixriza.ctk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixriza.ctk.model.AddressModel;
import com.ixriza.ctk.util.CtkLog;

import java.util.ArrayList;

/**
 * The stored list of report server addresses.
 */
public class DbManager {

    private static final DbManager instance = new DbManager();

    /**
     * Volatile so a helper set by init on one thread is seen by readers on others; each method
     * copies it once into a local before use.
     */
    private volatile CtkDbHelper helper;

    public static DbManager getInstance() {
        return instance;
    }

    private DbManager() {
    }

    public void init(Context context) {
        helper = CtkDbHelper.get(context);
    }

    public ArrayList<AddressModel> getAddresses() {
        ArrayList<AddressModel> addresses = new ArrayList<>();
        CtkDbHelper h = helper;
        if (h == null) {
            return addresses;
        }
        // Any failure while reading is logged and the rows read before it are returned, so callers
        // never see an exception.
        try (Cursor cursor = h.getReadableDatabase().query(CtkDbHelper.TABLE_ADDRESS, new String[]{"domain", "ip"},
                null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                addresses.add(new AddressModel(cursor.getString(0), cursor.getString(1)));
            }
        } catch (Exception e) {
            CtkLog.error("read addresses failed: " + e);
        }
        return addresses;
    }

    /**
     * Replaces every stored address with the given list.
     */
    public void saveAddresses(ArrayList<AddressModel> addresses) {
        CtkDbHelper h = helper;
        if (h == null || addresses == null) {
            return;
        }
        SQLiteDatabase db = h.getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction: if any step throws, endTransaction
            // rolls all of them back, the old list stays, and the exception reaches the caller.
            db.delete(CtkDbHelper.TABLE_ADDRESS, null, null);
            for (AddressModel address : addresses) {
                ContentValues values = new ContentValues();
                values.put("domain", address.getDomain());
                values.put("ip", address.getIp());
                db.insert(CtkDbHelper.TABLE_ADDRESS, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
