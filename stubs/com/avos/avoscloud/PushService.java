/*
 * Stand-in for the LeanCloud SDK's PushService (the SDK is served by no registry): keeps the activity
 * that a tapped push notification opens. No push channel exists in the stand-in: a test or a run hands
 * a push to onPushReceived, which does with it what the SDK does on the device.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push settings of the application.
 */
public class PushService {

    /** Extra keys of the broadcast and of the activity intent a push leads to. */
    public static final String EXTRA_CHANNEL = "com.avos.avoscloud.Channel";
    public static final String EXTRA_DATA = "com.avos.avoscloud.Data";

    /** Id of the notifications shown for plain pushes. */
    private static int lastNotificationId = 0;

    private static Class<? extends Activity> defaultPushCallback;

    private PushService() {
    }

    /**
     * Sets the activity opened when the user taps a push notification.
     */
    public static synchronized void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        if (context != null && AVOSCloud.applicationContext == null) {
            AVOSCloud.applicationContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
        }
        defaultPushCallback = cls;
    }

    /**
     * The activity set by setDefaultPushCallback, or null.
     */
    public static synchronized Class<? extends Activity> getDefaultPushCallback() {
        return defaultPushCallback;
    }

    /**
     * A push reached the device. Data (JSON) with an "action" is broadcast inside the app with that
     * action and the extras EXTRA_CHANNEL / EXTRA_DATA, for the app's receivers; any other push is
     * shown as a notification ("title", or the app name, and "alert") that opens the default push
     * callback activity with the same extras. Without a default callback a plain push is dropped.
     */
    public static void onPushReceived(Context context, String channel, String data) throws JSONException {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        JSONObject json = new JSONObject(data);
        String action = json.optString("action", null);
        if (action != null && action.length() > 0) {
            Intent broadcast = new Intent(action);
            broadcast.setPackage(app.getPackageName());
            broadcast.putExtra(EXTRA_CHANNEL, channel);
            broadcast.putExtra(EXTRA_DATA, data);
            app.sendBroadcast(broadcast);
            return;
        }
        Class<? extends Activity> target = getDefaultPushCallback();
        if (target == null) {
            return;
        }
        Intent open = new Intent(app, target);
        open.putExtra(EXTRA_CHANNEL, channel);
        open.putExtra(EXTRA_DATA, data);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id;
        synchronized (PushService.class) {
            id = ++lastNotificationId;
        }
        PendingIntent pending = PendingIntent.getActivity(app, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        CharSequence title = json.has("title") ? json.optString("title")
                : app.getApplicationInfo().loadLabel(app.getPackageManager());
        Notification notification = new Notification.Builder(app)
                .setSmallIcon(app.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(json.optString("alert"))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify("avos_push", id, notification);
    }
}
