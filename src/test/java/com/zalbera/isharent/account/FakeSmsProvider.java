/*
 * Holds SMS rows in an in-memory SQLite table, and uses the inbox path to mark inserted rows and
 * to filter queries as received messages.
 */
package com.zalbera.isharent.account;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's SMS store for tests (authority "sms"): rows inserted under content://sms/inbox are
 * received messages, and each insert notifies content://sms observers as the system does.
 */
public class FakeSmsProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database, so each provider instance starts with an empty
        // table.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT,"
                + " date INTEGER, type INTEGER)");
        return true;
    }

    private static boolean inbox(Uri uri) {
        return uri.getPathSegments().size() > 0 && "inbox".equals(uri.getPathSegments().get(0));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where = selection;
        if (inbox(uri)) {
            where = selection == null ? "type=1" : "(" + selection + ") AND type=1";
        }
        return mDb.query("sms", projection, where, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copying leaves the caller's ContentValues untouched when type and date are added.
        ContentValues row = new ContentValues(values);
        if (inbox(uri)) {
            row.put("type", 1);
        }
        // A date is filled in only when the caller gave none.
        if (!row.containsKey("date")) {
            row.put("date", System.currentTimeMillis());
        }
        long id = mDb.insert("sms", null, row);
        Uri inserted = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
