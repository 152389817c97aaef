/*
 * Turns custom push messages into system notifications, choosing a handler from the type field of
 * the JSON string stored under payload. The notice, order and item-request handlers each require a
 * logged-in user, sync user info and notices through UserService, and build a notification only
 * when both title and text are non-blank, with a back stack ending at the matching activity. Each
 * type has its own id counter, starting at 10000, 20000 or 30000, that advances once per
 * notification; the cancel methods clear ids from a per-type mark up to the counter. The order
 * handler also posts a sticky OrderStatusChangeEvent.
 */
package com.zalbera.isharent.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.avos.avoscloud.AVOSCloud;
import com.zalbera.isharent.R;
import com.zalbera.isharent.event.OrderStatusChangeEvent;
import com.zalbera.isharent.ui.activity.NoticeActivity;
import com.zalbera.isharent.ui.activity.ReceiveRequestPushDetailActivity;
import com.zalbera.isharent.ui.activity.UserCommunicationActivity;
import com.zalbera.isharent.util.StringUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService {

    private static final String TAG = "PushService";

    private static PushService ourInstance = new PushService();

    /**
     * The next notification id for each type; the separate bases keep types apart until a counter
     * has advanced 10000 times and reaches the next base.
     */
    private int orderNotificationId = 10000;
    private int commonNoticeNotificationId = 20000;
    private int itemRequestNotificationId = 30000;

    /**
     * Where the next cancel for each type starts; it begins equal to that type's base.
     */
    private int lastOpenedOrderNotificationId = orderNotificationId;
    private int lastOpenedCommonNoticeNotificationId = commonNoticeNotificationId;
    private int lastOpenedItemRequestNotificationId = itemRequestNotificationId;

    private PushService() {
    }

    public static PushService getInstance() {
        return ourInstance;
    }

    /**
     * The payload is parsed only to pick a handler, and the whole outer object is passed on; an
     * unknown type is ignored, and a missing key or malformed payload is logged and the message
     * dropped.
     */
    public void processCustomMessage(Context context, JSONObject jObject) {
        try {
            String rawPayload = jObject.getString("payload");
            JSONObject payload = new JSONObject(rawPayload);
            String payloadType = payload.getString("type");
            if (PushPayloadType.NOTICE.equals(payloadType)) {
                processNoticeMessage(context, jObject);
            } else if (PushPayloadType.ORDER.equals(payloadType)) {
                processOrderMessage(context, jObject);
            } else if (PushPayloadType.ITEM_REQUEST.equals(payloadType)) {
                processItemRequestMessage(context, jObject);
            }
        } catch (JSONException e) {
            Log.e(TAG, "push data can not be handled:", e);
        }
    }

    private void processOrderMessage(Context context, JSONObject jObject) {
        if (!hasLogined(context)) {
            return;
        }
        if (hasLogined(context)) {
            try {
                // The sync runs before title and text are checked, so it happens even when no
                // notification is shown.
                UserService.getInstance(context).syncUserInfoAndNewNotice();

                String title = jObject.getString("title");
                String text = jObject.getString("text");

                if (!StringUtils.isBlank(title) && !StringUtils.isBlank(text)) {
                    String rawPayload = jObject.getString("payload");
                    JSONObject payload = new JSONObject(rawPayload);
                    Intent resultIntent = new Intent(AVOSCloud.applicationContext, UserCommunicationActivity.class);
                    // fromUserId is passed to the activity as a string extra, and start_page is
                    // set to 1.
                    resultIntent.putExtra("with_user_id", Long.toString(payload.getLong("fromUserId")));
                    resultIntent.putExtra("start_page", 1);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(UserCommunicationActivity.class);
                    stackBuilder.addNextIntent(resultIntent);
                    // The counter value serves as both the PendingIntent request code and the
                    // notification id, so with FLAG_UPDATE_CURRENT each notification keeps its own
                    // intent instead of replacing the extras of an earlier one.
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(orderNotificationId, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(getNotificationIcon())
                                    .setContentTitle(title)
                                    .setContentText(text)
                                    .setTicker(text)
                                    .setDefaults(Notification.DEFAULT_SOUND)
                                    .setLights(Color.GREEN, 2000, 2000);
                    mBuilder.setContentIntent(resultPendingIntent);
                    mBuilder.setAutoCancel(true);

                    NotificationManager mNotifyMgr =
                            (NotificationManager) AVOSCloud.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Post-increment uses the current id and then advances the counter, e.g. 10000
                    // is shown and the counter becomes 10001.
                    mNotifyMgr.notify(orderNotificationId++, mBuilder.build());

                    OrderStatusChangeEvent orderStatusChangeEvent = new OrderStatusChangeEvent();
                    // orderId is read only after the notification is shown; if it is missing, the
                    // JSONException skips the event and the second sync.
                    orderStatusChangeEvent.setOrderId(payload.getLong("orderId"));
                    orderStatusChangeEvent.setFromUserId(payload.getLong("fromUserId"));
                    EventBus.getDefault().postSticky(orderStatusChangeEvent);
                    // A second sync after the event is posted, in addition to the one at the top
                    // of the method.
                    UserService.getInstance(context).syncUserInfoAndNewNotice();
                }
            } catch (JSONException e) {
                Log.e(TAG, "handle notice message error", e);
            }
        }
    }

    private void processNoticeMessage(Context context, JSONObject jObject) {
        if (hasLogined(context)) {
            try {
                UserService.getInstance(context).syncUserInfoAndNewNotice();

                String title = jObject.getString("title");
                String text = jObject.getString("text");

                if (!StringUtils.isBlank(title) && !StringUtils.isBlank(text)) {
                    // The notice intent carries no extras, so NoticeActivity opens without a
                    // specific item.
                    Intent resultIntent = new Intent(AVOSCloud.applicationContext, NoticeActivity.class);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(NoticeActivity.class);
                    stackBuilder.addNextIntent(resultIntent);
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(commonNoticeNotificationId, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(getNotificationIcon())
                                    .setContentTitle(title)
                                    .setContentText(text)
                                    .setTicker(text)
                                    .setDefaults(Notification.DEFAULT_SOUND)
                                    .setLights(Color.GREEN, 2000, 2000);
                    mBuilder.setContentIntent(resultPendingIntent);
                    mBuilder.setAutoCancel(true);

                    NotificationManager mNotifyMgr =
                            (NotificationManager) AVOSCloud.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotifyMgr.notify(commonNoticeNotificationId++, mBuilder.build());
                }
            } catch (JSONException e) {
                Log.e(TAG, "handle notice message error", e);
            }
        }
    }

    private void processItemRequestMessage(Context context, JSONObject jObject) {
        if (hasLogined(context)) {
            try {
                UserService.getInstance(context).syncUserInfoAndNewNotice();

                String title = jObject.getString("title");
                String text = jObject.getString("text");

                if (!StringUtils.isBlank(title) && !StringUtils.isBlank(text)) {
                    String rawPayload = jObject.getString("payload");
                    JSONObject payload = new JSONObject(rawPayload);
                    Intent resultIntent = new Intent(AVOSCloud.applicationContext, ReceiveRequestPushDetailActivity.class);
                    // The request id goes as a long extra and the from field as a string; a
                    // missing key throws before any notification is built.
                    resultIntent.putExtra("item_request_id", payload.getLong("itemRequestId"));
                    resultIntent.putExtra("item_request_from", payload.getString("from"));
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(ReceiveRequestPushDetailActivity.class);
                    stackBuilder.addNextIntent(resultIntent);
                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(itemRequestNotificationId, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(getNotificationIcon())
                                    .setContentTitle(title)
                                    .setContentText(text)
                                    .setTicker(text)
                                    .setDefaults(Notification.DEFAULT_SOUND)
                                    .setLights(Color.GREEN, 2000, 2000);
                    mBuilder.setContentIntent(resultPendingIntent);
                    mBuilder.setAutoCancel(true);

                    NotificationManager mNotifyMgr =
                            (NotificationManager) AVOSCloud.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Advances the item-request counter so the next request notification gets a
                    // new id and request code.
                    mNotifyMgr.notify(itemRequestNotificationId++, mBuilder.build());
                }
            } catch (JSONException e) {
                Log.e(TAG, "handle notice message error", e);
            }
        }
    }

    /**
     * Each handler checks login through UserService before any work is done.
     */
    private boolean hasLogined(Context context) {
        return UserService.getInstance(context).isLogin();
    }

    private int getNotificationIcon() {
        // Lollipop and later get the white notification icon; older versions get the launcher
        // logo.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_notification : R.drawable.icon_launch_logo;
    }

    public void cancelOrderNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the mark at 10000 and three order notifications shown, the counter is 10003, so ids
        // 10000 to 10002 are cancelled and the mark becomes 10002; the next cancel starts from
        // 10002.
        for (int i = lastOpenedOrderNotificationId; i < orderNotificationId; i++) {
            notificationManager.cancel(i);
        }
        lastOpenedOrderNotificationId = orderNotificationId - 1;
    }

    public void cancelCommonNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same range rule as the order cancel, applied to the common notice counter and mark.
        for (int i = lastOpenedCommonNoticeNotificationId; i < commonNoticeNotificationId; i++) {
            notificationManager.cancel(i);
        }
        lastOpenedCommonNoticeNotificationId = commonNoticeNotificationId - 1;
    }

    public void cancelItemRequestNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same range rule again, applied to the item-request counter and mark.
        for (int i = lastOpenedItemRequestNotificationId; i < itemRequestNotificationId; i++) {
            notificationManager.cancel(i);
        }
        lastOpenedItemRequestNotificationId = itemRequestNotificationId - 1;
    }

    /**
     * Matched case-sensitively against the payload's type field in processCustomMessage.
     */
    public static interface PushPayloadType{
        public static final String NOTICE = "notice";
        public static final String ORDER = "order";
        public static final String ITEM_REQUEST = "itemRequest";
    }
}
