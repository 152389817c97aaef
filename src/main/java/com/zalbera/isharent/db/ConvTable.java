package com.zalbera.isharent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.zalbera.isharent.entity.ConvInfo;
import com.zalbera.isharent.entity.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 对会话表的操作: one row per chat conversation of the current user, with the other member's id,
 * the local unread count and the time of the latest change.
 */
public class ConvTable {
    private static final String TAG = "ConvTable";

    /**
     * Shared instance bound to the DBHelper that was current when it was first created; close()
     * clears it so the next call binds again.
     */
    private static ConvTable convTable;
    private DBHelper dbHelper;

    private ConvTable(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public static synchronized ConvTable getCurrentUserInstance(Context context) {
        if (convTable == null) {
            convTable = new ConvTable(DBHelper.getCurrentUserInstance(context));
        }
        return convTable;
    }

    public static void close() {
        convTable = null;
    }

    public static abstract class ConvColumns implements BaseColumns {
        public static final String TABLE_NAME = "conv";
        public static final String COLUMN_NAME_CONV_ID = "conv_id";
        public static final String COLUMN_NAME_WITH_USER_ID = "with_user_id";
        public static final String COLUMN_NAME_UNREAD_COUNT = "unread_count";
        /**
         * Milliseconds since the epoch of the latest change (creation or incoming message).
         */
        public static final String COLUMN_NAME_UPDATE_TIME = "update_time";
    }

    /**
     * conv_id is UNIQUE, so each conversation has at most one row.
     */
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS `" + ConvColumns.TABLE_NAME + "` (\n" +
                    "  `" + ConvColumns._ID + "` INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    "  `" + ConvColumns.COLUMN_NAME_CONV_ID + "` VARCHAR(63) UNIQUE NOT NULL,\n" +
                    "  `" + ConvColumns.COLUMN_NAME_WITH_USER_ID + "` VARCHAR(63),\n" +
                    "  `" + ConvColumns.COLUMN_NAME_UNREAD_COUNT + "` INTEGER NOT NULL DEFAULT 0,\n" +
                    "  `" + ConvColumns.COLUMN_NAME_UPDATE_TIME + "` INTEGER NOT NULL DEFAULT 0\n" +
                    ")";
    private static final String DROP_TABLE_SQL =
            "DROP TABLE IF EXISTS `" + ConvColumns.TABLE_NAME + "`";
    private static final String CREATE_INDEX_WITH_USER_ID =
            "CREATE INDEX IF NOT EXISTS conv_index_with_user_id ON conv(with_user_id)";

    private static final String INC_UNREAD_SQL =
            "UPDATE `" + ConvColumns.TABLE_NAME + "` SET " +
                    ConvColumns.COLUMN_NAME_UNREAD_COUNT + " = " + ConvColumns.COLUMN_NAME_UNREAD_COUNT + " + 1, " +
                    ConvColumns.COLUMN_NAME_UPDATE_TIME + " = ? WHERE " +
                    ConvColumns.COLUMN_NAME_CONV_ID + " = ?";

    private static final String TOTAL_UNREAD_SQL =
            "SELECT SUM(" + ConvColumns.COLUMN_NAME_UNREAD_COUNT + ") FROM `" + ConvColumns.TABLE_NAME + "`";

    private static final String ALIAS_WITH_USER_ROW_ID = "cuser_user_id";
    private static final String ALIAS_LAST_MSG_TIME = "last_msg_time";

    /**
     * Every conversation with the other member's cached profile (cuser), its newest stored
     * message (the msg_data column, read by MessageTable.createMsgByCursor) and that message's
     * time. Newest activity first: the latest message time, or the row's update time when the
     * conversation has no stored message; ties keep insertion order.
     */
    private static final String CONV_LIST_SQL =
            "SELECT c." + ConvColumns.COLUMN_NAME_CONV_ID +
                    ", c." + ConvColumns.COLUMN_NAME_WITH_USER_ID +
                    ", c." + ConvColumns.COLUMN_NAME_UNREAD_COUNT +
                    ", c." + ConvColumns.COLUMN_NAME_UPDATE_TIME +
                    ", u." + UserTable.UserColumns.COLUMN_NAME_USER_ID + " AS " + ALIAS_WITH_USER_ROW_ID +
                    ", u." + UserTable.UserColumns.COLUMN_NAME_USER_NICKNAME +
                    ", u." + UserTable.UserColumns.COLUMN_NAME_AVATAR +
                    ", (SELECT m." + MessageTable.MessageEntity.COLUMN_NAME_DATA +
                    " FROM `" + MessageTable.MessageEntity.TABLE_NAME + "` m WHERE m." +
                    MessageTable.MessageEntity.COLUMN_NAME_CONV_ID + " = c." + ConvColumns.COLUMN_NAME_CONV_ID +
                    " ORDER BY m." + MessageTable.MessageEntity.COLUMN_NAME_TIME + " DESC LIMIT 1) AS " +
                    MessageTable.MessageEntity.COLUMN_NAME_DATA +
                    ", (SELECT MAX(m." + MessageTable.MessageEntity.COLUMN_NAME_TIME +
                    ") FROM `" + MessageTable.MessageEntity.TABLE_NAME + "` m WHERE m." +
                    MessageTable.MessageEntity.COLUMN_NAME_CONV_ID + " = c." + ConvColumns.COLUMN_NAME_CONV_ID +
                    ") AS " + ALIAS_LAST_MSG_TIME +
                    " FROM `" + ConvColumns.TABLE_NAME + "` c LEFT JOIN `" + UserTable.UserColumns.TABLE_NAME +
                    "` u ON u." + UserTable.UserColumns.COLUMN_NAME_USER_ID + " = c." +
                    ConvColumns.COLUMN_NAME_WITH_USER_ID +
                    " ORDER BY COALESCE(" + ALIAS_LAST_MSG_TIME + ", c." + ConvColumns.COLUMN_NAME_UPDATE_TIME +
                    ") DESC, c." + ConvColumns._ID + " ASC";

    public void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
        db.execSQL(CREATE_INDEX_WITH_USER_ID);
    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL(DROP_TABLE_SQL);
    }

    private ContentValues toContentValues(ConvInfo conv) {
        ContentValues cv = new ContentValues();
        cv.put(ConvColumns.COLUMN_NAME_CONV_ID, conv.getConvId());
        cv.put(ConvColumns.COLUMN_NAME_WITH_USER_ID, conv.getWithUserId());
        cv.put(ConvColumns.COLUMN_NAME_UNREAD_COUNT, conv.getUnreadCount());
        cv.put(ConvColumns.COLUMN_NAME_UPDATE_TIME, conv.getModifyTime() != null
                ? conv.getModifyTime().getTime() : System.currentTimeMillis());
        return cv;
    }

    /**
     * Adds the conversation; its update time is its modifyTime, or now when that is null. A row
     * with the same conversation id is kept unchanged, so a late insert never resets an unread
     * count. Returns the new row id, or -1 when the conversation already existed.
     */
    public long insert(ConvInfo conv) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.insertWithOnConflict(ConvColumns.TABLE_NAME, null, toContentValues(conv),
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Adds all conversations in one transaction, in list order, with the same rules as
     * insert(ConvInfo). Returns how many rows were added.
     */
    public int insert(List<ConvInfo> convs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        int n = 0;
        try {
            for (ConvInfo conv : convs) {
                long rowId = db.insertWithOnConflict(ConvColumns.TABLE_NAME, null,
                        toContentValues(conv), SQLiteDatabase.CONFLICT_IGNORE);
                if (rowId != -1) {
                    n++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return n;
    }

    /**
     * The stored conversation (id, other member, unread count, update time), or null.
     */
    public ConvInfo getConv(String convId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(ConvColumns.TABLE_NAME, null, ConvColumns.COLUMN_NAME_CONV_ID + "=?",
                new String[]{convId}, null, null, null);
        ConvInfo conv = null;
        try {
            if (c.moveToNext()) {
                conv = createConvByCursor(c);
            }
        } finally {
            c.close();
        }
        return conv;
    }

    /**
     * The most recently updated conversation with the given member, or null.
     */
    public ConvInfo getConvByWithUserId(String withUserId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(ConvColumns.TABLE_NAME, null, ConvColumns.COLUMN_NAME_WITH_USER_ID + "=?",
                new String[]{withUserId}, null, null,
                ConvColumns.COLUMN_NAME_UPDATE_TIME + " DESC, " + ConvColumns._ID + " DESC", "1");
        ConvInfo conv = null;
        try {
            if (c.moveToNext()) {
                conv = createConvByCursor(c);
            }
        } finally {
            c.close();
        }
        return conv;
    }

    /**
     * Adds one to the unread count and marks the conversation as just updated. Does nothing when
     * the conversation has no row.
     */
    public void incUnreadCount(String convId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(INC_UNREAD_SQL, new Object[]{System.currentTimeMillis(), convId});
    }

    /**
     * Sets the unread count to 0; the update time is left as it is.
     */
    public int clearUnread(String convId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(ConvColumns.COLUMN_NAME_UNREAD_COUNT, 0);
        return db.update(ConvColumns.TABLE_NAME, cv, ConvColumns.COLUMN_NAME_CONV_ID + "=?",
                new String[]{convId});
    }

    /**
     * Conversations with at least one unread message (id, other member, unread count, update
     * time).
     */
    public List<ConvInfo> selectConvsUnread() {
        List<ConvInfo> convs = new ArrayList<ConvInfo>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(ConvColumns.TABLE_NAME, null, ConvColumns.COLUMN_NAME_UNREAD_COUNT + ">?",
                new String[]{"0"}, null, null, null);
        try {
            while (c.moveToNext()) {
                convs.add(createConvByCursor(c));
            }
        } finally {
            c.close();
        }
        return convs;
    }

    /**
     * Removes every conversation row; stored messages and users stay.
     */
    public int delAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete(ConvColumns.TABLE_NAME, null, null);
    }

    /**
     * Sum of the unread counts of all conversations, 0 when there are none.
     */
    public int getTotalUnread() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(TOTAL_UNREAD_SQL, null);
        try {
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getInt(0);
            }
        } finally {
            c.close();
        }
        return 0;
    }

    /**
     * All conversations for the message list, newest activity first, each with withUser (the
     * cached profile, or a profile holding only the id when none is cached), lastMsg (null when
     * no message is stored) and modifyTime (the latest message's time, else the row's update
     * time).
     */
    public List<ConvInfo> getConvListOfUser() {
        List<ConvInfo> convs = new ArrayList<ConvInfo>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(CONV_LIST_SQL, null);
        try {
            int userIdIndex = c.getColumnIndex(ALIAS_WITH_USER_ROW_ID);
            int nicknameIndex = c.getColumnIndex(UserTable.UserColumns.COLUMN_NAME_USER_NICKNAME);
            int avatarIndex = c.getColumnIndex(UserTable.UserColumns.COLUMN_NAME_AVATAR);
            int lastMsgTimeIndex = c.getColumnIndex(ALIAS_LAST_MSG_TIME);
            while (c.moveToNext()) {
                ConvInfo conv = createConvByCursor(c);

                UserInfo withUser = new UserInfo();
                withUser.setUserId(parseUserId(conv.getWithUserId()));
                if (!c.isNull(userIdIndex)) {
                    withUser.setNickname(c.getString(nicknameIndex));
                    withUser.setAvatar(c.getString(avatarIndex));
                }
                conv.setWithUser(withUser);

                if (!c.isNull(lastMsgTimeIndex)) {
                    conv.setModifyTime(new Date(c.getLong(lastMsgTimeIndex)));
                    try {
                        conv.setLastMsg(MessageTable.createMsgByCursor(c));
                    } catch (RuntimeException e) {
                        // A blob that no longer unmarshalls only loses the outline.
                        Log.e(TAG, "Unable to read last message of " + conv.getConvId(), e);
                    }
                }
                convs.add(conv);
            }
        } finally {
            c.close();
        }
        return convs;
    }

    private static Long parseUserId(String userId) {
        if (userId == null) {
            return null;
        }
        try {
            return Long.valueOf(userId.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reads the conversation's own columns; modifyTime is the row's update time.
     */
    private static ConvInfo createConvByCursor(Cursor c) {
        ConvInfo conv = new ConvInfo();
        conv.setConvId(c.getString(c.getColumnIndex(ConvColumns.COLUMN_NAME_CONV_ID)));
        conv.setWithUserId(c.getString(c.getColumnIndex(ConvColumns.COLUMN_NAME_WITH_USER_ID)));
        conv.setUnreadCount(c.getInt(c.getColumnIndex(ConvColumns.COLUMN_NAME_UNREAD_COUNT)));
        conv.setModifyTime(new Date(c.getLong(c.getColumnIndex(ConvColumns.COLUMN_NAME_UPDATE_TIME))));
        return conv;
    }
}
