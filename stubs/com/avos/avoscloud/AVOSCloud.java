/*
 * Stand-in for the LeanCloud SDK's AVOSCloud (the SDK is served by no registry): initialize keeps the
 * application context, app id and client key for the rest of the stand-in. Nothing is sent anywhere.
 */
package com.avos.avoscloud;

import android.content.Context;

/**
 * Entry point of the SDK; must be initialized from Application.onCreate.
 */
public class AVOSCloud {

    /**
     * The application context given to initialize; null before that.
     */
    public static Context applicationContext;
    public static String applicationId;
    public static String clientKey;

    private AVOSCloud() {
    }

    /**
     * Keeps the application context (never an activity) and the app credentials.
     */
    public static void initialize(Context context, String appId, String key) {
        applicationContext = context == null ? null
                : (context.getApplicationContext() != null ? context.getApplicationContext() : context);
        applicationId = appId;
        clientKey = key;
    }
}
