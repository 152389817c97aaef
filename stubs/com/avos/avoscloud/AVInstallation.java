/*
 * Stand-in for the LeanCloud SDK's AVInstallation (the SDK is served by no registry): the device's
 * push installation. It keeps its fields in memory and has a random installation id, kept in
 * SharedPreferences once AVOSCloud is initialized so it survives restarts. saveInBackground has no
 * server to write to; it calls back done(null) on the main looper.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The installation of this app on this device.
 */
public class AVInstallation {

    private static final String PREFS_NAME = "com.avos.avoscloud.installation";
    private static final String KEY_INSTALLATION_ID = "installationId";

    private static AVInstallation currentInstallation;

    private final String installationId;
    private final Map<String, Object> fields = new HashMap<>();

    private AVInstallation(String installationId) {
        this.installationId = installationId;
    }

    /**
     * The one installation of this process, created on first use.
     */
    public static synchronized AVInstallation getCurrentInstallation() {
        if (currentInstallation == null) {
            currentInstallation = new AVInstallation(loadOrCreateInstallationId());
        }
        return currentInstallation;
    }

    private static String loadOrCreateInstallationId() {
        Context context = AVOSCloud.applicationContext;
        SharedPreferences prefs = context == null ? null
                : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs == null ? null : prefs.getString(KEY_INSTALLATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            if (prefs != null) {
                prefs.edit().putString(KEY_INSTALLATION_ID, id).apply();
            }
        }
        return id;
    }

    public String getInstallationId() {
        return installationId;
    }

    public synchronized void put(String key, Object value) {
        fields.put(key, value);
    }

    public synchronized Object get(String key) {
        return fields.get(key);
    }

    /**
     * Calls back done(null) on the main looper, or at once when there is no main looper.
     */
    public void saveInBackground(final SaveCallback callback) {
        if (callback == null) {
            return;
        }
        Runnable done = new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        };
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            new Handler(mainLooper).post(done);
        } else {
            done.run();
        }
    }
}
