package com.zalbera.isharent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.service.UserService;

/**
 * Chat database of the logged-in user. Each user has an own file, "chat_<userId>.db", holding
 * the message (msg), chat user (cuser) and conversation (conv) tables, so accounts that share a
 * device never see each other's chats. getCurrentUserInstance binds to the user logged in at
 * that moment; reset() on logout closes it and unbinds the tables so the next user gets a fresh
 * one.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    private static final String DB_NAME_PREFIX = "chat_";
    private static final String DB_NAME_SUFFIX = ".db";
    /**
     * Name part used when no user is logged in.
     */
    private static final String NO_USER = "guest";

    private static DBHelper sCurrentUserInstance;

    private final Context mContext;

    private DBHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
        mContext = context;
    }

    /**
     * Helper of the logged-in user's database, created on first use after start or reset().
     */
    public static synchronized DBHelper getCurrentUserInstance(Context context) {
        if (sCurrentUserInstance == null) {
            Context appContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            sCurrentUserInstance = new DBHelper(appContext, getDatabaseName(appContext));
        }
        return sCurrentUserInstance;
    }

    /**
     * Closes the current user's database and unbinds the tables, so the next
     * getCurrentUserInstance opens the database of whoever is logged in then.
     */
    public static void reset() {
        DBHelper helper;
        synchronized (DBHelper.class) {
            helper = sCurrentUserInstance;
            sCurrentUserInstance = null;
        }
        MessageTable.close();
        UserTable.close();
        ConvTable.close();
        // Closed outside the class lock: close() waits for the helper's own lock, which a thread
        // inside onCreate holds while it may ask for the class lock.
        if (helper != null) {
            helper.close();
        }
    }

    private static String getDatabaseName(Context context) {
        UserInfo localUser = UserService.getInstance(context).getLocalUserInfo();
        String userPart = localUser != null && localUser.getUserId() != null
                ? localUser.getUserId().toString() : NO_USER;
        return DB_NAME_PREFIX + userPart + DB_NAME_SUFFIX;
    }

    /**
     * The tables' create statements work on the database handed in, so they are reached through
     * the shared table instances without opening anything else.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        MessageTable.getCurrentUserInstance(mContext).createTable(db);
        UserTable.getCurrentUserInstance(mContext).createTable(db);
        ConvTable.getCurrentUserInstance(mContext).createTable(db);
    }

    /**
     * The tables only cache server data, so an upgrade drops and rebuilds them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MessageTable.getCurrentUserInstance(mContext).dropTable(db);
        UserTable.getCurrentUserInstance(mContext).dropTable(db);
        ConvTable.getCurrentUserInstance(mContext).dropTable(db);
        onCreate(db);
    }
}
