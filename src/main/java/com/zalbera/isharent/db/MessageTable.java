/*
 * Stores chat messages in a SQLite table named msg, one row per message, with the whole typed
 * message flattened into a blob by ParcelableUtil and rebuilt with the AVIMTypedMessage CREATOR
 * when read. A single lazily built instance wraps the DBHelper for the current user; createTable
 * and dropTable receive a database handed in by the caller, while every other method opens its own
 * readable or writable database from that helper. Writes key rows by msg_id, which the schema
 * makes unique, and reads either page a conversation by time or fetch one message, optionally with
 * its JSON params, by id.
 */
package com.zalbera.isharent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.zalbera.isharent.util.GsonUtils;
import com.zalbera.isharent.util.ParcelableUtil;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.vo.ChatMessageWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对消息表的操作
 */
public class  MessageTable {
    /**
     * Built on the first getCurrentUserInstance call and cleared by close(), so the next call
     * after close() builds a new instance over whatever DBHelper.getCurrentUserInstance returns at
     * that moment.
     */
    private static MessageTable messageTable;
    private DBHelper dbHelper;

    private MessageTable(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Synchronized on the class together with close(), so two threads calling this at the same
     * time cannot each create an instance.
     */
    public synchronized static MessageTable getCurrentUserInstance(Context context) {
        if (messageTable == null) {
            messageTable = new MessageTable(DBHelper.getCurrentUserInstance(context));
        }
        return messageTable;
    }

    public synchronized static void close() {
        messageTable = null;
    }

    /**
     * Column names used by the SQL strings and by every query below; _ID comes from BaseColumns.
     */
    public static abstract class MessageEntity implements BaseColumns {
        public static final String TABLE_NAME = "msg";
        public static final String COLUMN_NAME_MSG_ID = "msg_id";
        public static final String COLUMN_NAME_TIME = "time";
        public static final String COLUMN_NAME_CONV_ID = "conv_id";
        public static final String COLUMN_NAME_DATA = "msg_data";
        public static final String COLUMN_NAME_PARAMS = "params";
    }

    /**
     * The UNIQUE msg_id is what insert and replace conflict on, and params is the only column
     * allowed to be null.
     */
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS `" + MessageEntity.TABLE_NAME + "` (\n" +
                    "  `" + MessageEntity._ID + "` INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    "  `" + MessageEntity.COLUMN_NAME_MSG_ID + "` VARCHAR(63) UNIQUE NOT NULL,\n" +
                    "  `" + MessageEntity.COLUMN_NAME_CONV_ID + "` VARCHAR(63) NOT NULL,\n" +
                    "  `" + MessageEntity.COLUMN_NAME_DATA + "` BLOB NOT NULL,\n" +
                    "  `" + MessageEntity.COLUMN_NAME_TIME + "` INTEGER NOT NULL,\n" +
                    "  `" + MessageEntity.COLUMN_NAME_PARAMS + "` TEXT\n" +
                    ")";
    private static final String DROP_TABLE_SQL =
            "DROP TABLE IF EXISTS `" + MessageEntity.TABLE_NAME + "`";
    private static final String CREATE_INDEX_CONV_ID =
            "CREATE INDEX msg_index_conv_id ON msg(conv_id)";
    private static final String CREATE_INDEX_MSG_ID =
            "CREATE INDEX msg_index_msg_id ON msg(msg_id)";

    /**
     * The two CREATE INDEX statements have no IF NOT EXISTS, so this must run only on a database
     * where those indexes do not exist yet; a second run throws.
     */
    public void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
        db.execSQL(CREATE_INDEX_CONV_ID);
        db.execSQL(CREATE_INDEX_MSG_ID);
    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL(DROP_TABLE_SQL);
    }

    /**
     * Turns a failed marshall into an exception, so no row is ever written with a null blob into
     * the NOT NULL data column, and a batch in progress is rolled back.
     */
    public byte[] marshallMsg(AVIMTypedMessage msg) {
        byte[] msgBytes = ParcelableUtil.marshall(msg);
        if (msgBytes == null) {
            throw new NullPointerException("msg bytes is null");
        }
        return msgBytes;
    }

    /**
     * All rows go in one transaction: if marshallMsg throws midway, setTransactionSuccessful is
     * skipped and none are kept. SQLiteDatabase.insert returns -1 instead of throwing on a
     * duplicate msg_id, and n counts attempts, so three messages with one duplicate return 3 but
     * add 2 rows.
     */
    public int insertMsgs(List<AVIMTypedMessage> msgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        int n = 0;
        try {
            for (AVIMTypedMessage msg : msgs) {
                ContentValues cv = new ContentValues();
                cv.put(MessageEntity.COLUMN_NAME_MSG_ID, msg.getMessageId());
                cv.put(MessageEntity.COLUMN_NAME_TIME, msg.getTimestamp());
                cv.put(MessageEntity.COLUMN_NAME_CONV_ID, msg.getConversationId());
                cv.put(MessageEntity.COLUMN_NAME_DATA, marshallMsg(msg));
                db.insert(MessageEntity.TABLE_NAME, null, cv);
                n++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return n;
    }

    /**
     * replace deletes any row with the same msg_id and inserts a new one, so the row gets a new
     * _id and its params column becomes null because cv does not set it.
     */
    public int replaceMsgs(List<AVIMTypedMessage> msgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        int n = 0;
        try {
            for (AVIMTypedMessage msg : msgs) {
                ContentValues cv = new ContentValues();
                cv.put(MessageEntity.COLUMN_NAME_MSG_ID, msg.getMessageId());
                cv.put(MessageEntity.COLUMN_NAME_TIME, msg.getTimestamp());
                cv.put(MessageEntity.COLUMN_NAME_CONV_ID, msg.getConversationId());
                cv.put(MessageEntity.COLUMN_NAME_DATA, marshallMsg(msg));
                db.replace(MessageEntity.TABLE_NAME, null, cv);
                n++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return n;
    }

    /**
     * Returns 1 even when insert skipped the row because the msg_id already exists.
     */
    public int insertMsg(AVIMTypedMessage msg) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(MessageEntity.COLUMN_NAME_MSG_ID, msg.getMessageId());
            cv.put(MessageEntity.COLUMN_NAME_TIME, msg.getTimestamp());
            cv.put(MessageEntity.COLUMN_NAME_CONV_ID, msg.getConversationId());
            cv.put(MessageEntity.COLUMN_NAME_DATA, marshallMsg(msg));
            db.insert(MessageEntity.TABLE_NAME, null, cv);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return 1;
    }

    /**
     * Same as insertMsg but also stores initialData as JSON text, which
     * createMessageWrapperByCursor parses back into a HashMap.
     */
    public int insertMsgWithParams(AVIMTypedMessage msg, Map<String, Object> initialData) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(MessageEntity.COLUMN_NAME_MSG_ID, msg.getMessageId());
            cv.put(MessageEntity.COLUMN_NAME_TIME, msg.getTimestamp());
            cv.put(MessageEntity.COLUMN_NAME_CONV_ID, msg.getConversationId());
            cv.put(MessageEntity.COLUMN_NAME_DATA, marshallMsg(msg));
            cv.put(MessageEntity.COLUMN_NAME_PARAMS, GsonUtils.getDefault().toJson(initialData));
            db.insert(MessageEntity.TABLE_NAME, null, cv);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return 1;
    }

    /**
     * Returns the newest limit messages strictly older than maxTime, oldest first. With times 10,
     * 20, 30, 40, maxTime 40 and limit 2, the query yields 30, 20 and the reverse gives 20, 30;
     * passing 20 as the next maxTime fetches the page before.
     */
    public ArrayList<AVIMTypedMessage> selectMsgs(String convid, long maxTime, int limit) {
        ArrayList<AVIMTypedMessage> msgs = new ArrayList<AVIMTypedMessage>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(MessageEntity.TABLE_NAME, null,
                MessageEntity.COLUMN_NAME_CONV_ID + "=? and " +
                        MessageEntity.COLUMN_NAME_TIME + "<?", new String[]{convid, "" + maxTime},
                null, null, MessageEntity.COLUMN_NAME_TIME + " desc", "" + limit);
        while (c.moveToNext()) {
            AVIMTypedMessage msg = MessageTable.createMsgByCursor(c);
            msgs.add(msg);
        }
        c.close();
        // The query sorts descending so that limit keeps the newest rows; reversing restores
        // chronological order for the caller.
        Collections.reverse(msgs);
        return msgs;
    }

    /**
     * msg_id is unique, so at most one row matches; returns null when none does.
     */
    public AVIMTypedMessage getMsgByMsgId(String msgId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(MessageEntity.TABLE_NAME, null, MessageEntity.COLUMN_NAME_MSG_ID + "=?",
                new String[]{msgId}, null, null, null);
        AVIMTypedMessage msg = null;
        if (c.moveToNext()) {
            msg = createMsgByCursor(c);
        }
        c.close();
        return msg;
    }

    public ChatMessageWrapper getMessageWrapperByMsgId(String msgId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(MessageEntity.TABLE_NAME, null, MessageEntity.COLUMN_NAME_MSG_ID + "=?",
                new String[]{msgId}, null, null, null);
        ChatMessageWrapper msg = null;
        if (c.moveToNext()) {
            msg = createMessageWrapperByCursor(c);
        }
        c.close();
        return msg;
    }

    /**
     * Returns null when the data blob is null; params stay unset when the column is null or blank,
     * so a row written without params still yields a wrapper with a message.
     */
    public ChatMessageWrapper createMessageWrapperByCursor(Cursor c) {
        ChatMessageWrapper wrapper = new ChatMessageWrapper();
        byte[] msgBytes = c.getBlob(c.getColumnIndex(MessageEntity.COLUMN_NAME_DATA));
        if(msgBytes != null) {
            AVIMTypedMessage msg = (AVIMTypedMessage) ParcelableUtil.unmarshall(msgBytes, AVIMTypedMessage.CREATOR);
            wrapper.setMessage(msg);
            String paramsJson = c.getString(c.getColumnIndex(MessageEntity.COLUMN_NAME_PARAMS));
            if (StringUtils.isNotBlank(paramsJson)) {
                wrapper.setParams(GsonUtils.getDefault().fromJson(paramsJson, HashMap.class));
            }
        } else {
            wrapper = null;
        }
        return wrapper;
    }

    /**
     * Removes every stored message of the conversation in one statement.
     */
    public void deleteMsgs(String convid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(MessageEntity.TABLE_NAME, MessageEntity.COLUMN_NAME_CONV_ID + "=?",
                new String[]{convid});
    }

    /**
     * Returns the number of rows changed, which is 0 or 1 because msg_id is unique.
     */
    private int updateMsg(String msgId, ContentValues cv) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateN = db.update(MessageEntity.TABLE_NAME, cv,
                MessageEntity.COLUMN_NAME_MSG_ID + "=?", new String[]{msgId});
        return updateN;
    }

    /**
     * Rewrites only the blob; time, conv_id and params of the row stay as they were.
     */
    public int updateMsg(String msgId, AVIMTypedMessage msg) {
        ContentValues cv = new ContentValues();
        cv.put(MessageEntity.COLUMN_NAME_DATA, marshallMsg(msg));
        return updateMsg(msgId, cv);
    }

    // Rewrites the row stored under the temporary id with the message's current data and id
    public void updateFailedMsg(AVIMTypedMessage msg, String tmpId) {
        ContentValues cv = new ContentValues();
        cv.put(MessageEntity.COLUMN_NAME_DATA, marshallMsg(msg));
        cv.put(MessageEntity.COLUMN_NAME_TIME, msg.getTimestamp());
        cv.put(MessageEntity.COLUMN_NAME_MSG_ID, msg.getMessageId());
        // The row count is dropped, so a tmpId with no row leaves the table unchanged without any
        // signal to the caller.
        updateMsg(tmpId, cv);
    }

    /**
     * Reads the stored message, and writes it back only when it exists and its status differs;
     * returns 0 in both other cases, otherwise the updated row count.
     */
    public int updateStatus(String msgId, AVIMMessage.AVIMMessageStatus status) {
        AVIMTypedMessage msg = getMsgByMsgId(msgId);
        int updateMsg = 0;
        if (msg != null && msg.getMessageStatus() != status) {
            msg.setMessageStatus(status);
            updateMsg = updateMsg(msgId, msg);
        }
        return updateMsg;
    }

    /**
     * Package-visible static decoder for any cursor over the msg table's columns; a null blob
     * gives null instead of a message.
     */
    static AVIMTypedMessage createMsgByCursor(Cursor c) {
        byte[] msgBytes = c.getBlob(c.getColumnIndex(MessageEntity.COLUMN_NAME_DATA));
        return msgBytes != null ? (AVIMTypedMessage) ParcelableUtil.unmarshall(msgBytes, AVIMTypedMessage.CREATOR) : null;
    }
}
