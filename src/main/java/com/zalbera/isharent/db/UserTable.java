/*
 * Caches user id, nickname and avatar in a SQLite table named cuser, one row per user id. A single
 * lazily built instance holds the current user's DBHelper; insertOrUpdate writes batches keyed on
 * the unique user_id, and getUserInfo reads one row back into a UserInfo.
 */
package com.zalbera.isharent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zalbera.isharent.entity.UserInfo;

import java.util.List;

public class UserTable {
    /**
     * Built on the first getCurrentUserInstance call; close() clears it so the next call builds a
     * new one over the helper then returned.
     */
    private static UserTable userTable = null;
    private DBHelper dbHelper;

    private UserTable(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static synchronized UserTable getCurrentUserInstance(Context context) {
        if (userTable == null) {
            userTable = new UserTable(DBHelper.getCurrentUserInstance(context));
        }
        return userTable;
    }

    public static void close() {
        userTable = null;
    }


    public static abstract class UserColumns implements BaseColumns {
        public static final String TABLE_NAME = "cuser";
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_USER_NICKNAME = "nickname";
        public static final String COLUMN_NAME_AVATAR = "avatar";
    }

    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS `" + UserColumns.TABLE_NAME + "` (\n" +
                    "  `" + UserColumns._ID + "` INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    "  `" + UserColumns.COLUMN_NAME_USER_ID + "` VARCHAR(63) UNIQUE NOT NULL,\n" +
                    "  `" + UserColumns.COLUMN_NAME_USER_NICKNAME + "` VARCHAR(20),\n" +
                    "  `" + UserColumns.COLUMN_NAME_AVATAR + "` VARCHAR(255) DEFAULT NULL\n" +
                    ") ";

    private static final String DROP_TABLE_SQL =
            "DROP TABLE IF EXISTS `" + UserColumns.TABLE_NAME + "`";

    private static final String CREATE_INDEX_USER_ID =
            "CREATE INDEX cuser_index_user_id ON cuser(user_id)";

    /**
     * The index statement has no IF NOT EXISTS, so this must run only where cuser_index_user_id
     * does not exist yet.
     */
    public void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
        db.execSQL(CREATE_INDEX_USER_ID);
    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL(DROP_TABLE_SQL);
    }

    /**
     * replace removes any row with the same user_id before inserting, so an existing user is
     * overwritten rather than duplicated. All rows share one transaction, so an exception midway
     * keeps none of them; the count returned equals the list size.
     */
    public int insertOrUpdate(List<UserInfo> users) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        int n = 0;
        try {
            for (UserInfo user : users) {
                ContentValues cv = new ContentValues();
                cv.put(UserColumns.COLUMN_NAME_USER_ID, user.getUserId());
                cv.put(UserColumns.COLUMN_NAME_USER_NICKNAME, user.getNickname());
                cv.put(UserColumns.COLUMN_NAME_AVATAR, user.getAvatar());
                db.replace(UserColumns.TABLE_NAME, null, cv);
                n++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return n;
    }

    /**
     * user_id is unique, so at most one row matches; returns null when the user is not cached.
     */
    public UserInfo getUserInfo(String userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(UserColumns.TABLE_NAME, null, UserColumns.COLUMN_NAME_USER_ID + "=?",
                new String[]{userId}, null, null, null);
        UserInfo user = null;
        if (c.moveToNext()) {
            user = createUserByCursor(c);
        }
        c.close();
        return user;
    }

    private UserInfo createUserByCursor(Cursor c) {
        UserInfo user = new UserInfo();
        // user_id is stored as text but read with getLong, so a stored value that is not a decimal
        // number comes back as 0.
        user.setUserId(c.getLong(c.getColumnIndex(UserColumns.COLUMN_NAME_USER_ID)));
        user.setNickname(c.getString(c.getColumnIndex(UserColumns.COLUMN_NAME_USER_NICKNAME)));
        user.setAvatar(c.getString(c.getColumnIndex(UserColumns.COLUMN_NAME_AVATAR)));
        return user;
    }
}
