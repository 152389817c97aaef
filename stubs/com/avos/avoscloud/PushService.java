/*
 * Stand-in for the LeanCloud SDK's PushService (the SDK is served by no registry): keeps the activity
 * that a tapped push notification opens. No push channel exists in the stand-in.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

/**
 * Push settings of the application.
 */
public class PushService {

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
}
