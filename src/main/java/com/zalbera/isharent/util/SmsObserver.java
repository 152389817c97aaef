package com.zalbera.isharent.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS provider while a check-code screen is open. On each change it reads the newest
 * received SMS and, when it is recent and holds a 4 to 6 digit code, sends that code to the
 * screen's Handler as a message with what = MSG_CHECK_CODE and obj = the code. Register it on
 * content://sms and unregister it when the screen is destroyed.
 */
public class SmsObserver extends ContentObserver {
    private static final String TAG = "SmsObserver";

    /**
     * Message.what of the check-code message.
     */
    public static final int MSG_CHECK_CODE = 30000;

    private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

    /**
     * Only SMS received within this time are read, so an old code is never filled in.
     */
    private static final long MAX_SMS_AGE_MS = 10 * 60 * 1000L;

    /**
     * A run of 4 to 6 digits that is not part of a longer number.
     */
    private static final Pattern CHECK_CODE_PATTERN = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");
    /**
     * The same code right after a word for "check code", preferred so that other numbers in the
     * text (a year, a phone number) are skipped.
     */
    private static final Pattern KEYWORD_CHECK_CODE_PATTERN = Pattern.compile(
            "(?:验证码|校验码|动态码|code)\\D{0,10}?(?<!\\d)(\\d{4,6})(?!\\d)", Pattern.CASE_INSENSITIVE);

    private final Context mContext;
    private final Handler mHandler;
    /**
     * Id of the last SMS whose code was sent; the provider reports one SMS several times.
     */
    private long mLastSmsId = -1;

    /**
     * The handler receives the code and also runs onChange, so it should be on the main thread.
     */
    public SmsObserver(Context context, Handler handler) {
        super(handler);
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(SMS_INBOX_URI,
                    new String[]{"_id", "body", "date"}, "date>?",
                    new String[]{String.valueOf(System.currentTimeMillis() - MAX_SMS_AGE_MS)},
                    "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                if (id != mLastSmsId) {
                    String checkCode = getCheckCode(body);
                    if (checkCode != null) {
                        mLastSmsId = id;
                        mHandler.obtainMessage(MSG_CHECK_CODE, checkCode).sendToTarget();
                    }
                }
            }
        } catch (RuntimeException e) {
            // No permission to read SMS, or no SMS provider on this device.
            Log.w(TAG, "Unable to read SMS", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The 4 to 6 digit number after "验证码" (or a similar word), else the first such number in
     * the text; e.g. "2015年活动，您的验证码是 4829，5分钟内有效" gives "4829". Null when there is
     * none.
     */
    static String getCheckCode(String smsBody) {
        if (smsBody == null) {
            return null;
        }
        Matcher matcher = KEYWORD_CHECK_CODE_PATTERN.matcher(smsBody);
        if (matcher.find()) {
            return matcher.group(1);
        }
        matcher = CHECK_CODE_PATTERN.matcher(smsBody);
        return matcher.find() ? matcher.group(1) : null;
    }
}
