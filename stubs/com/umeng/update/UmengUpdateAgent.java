/* Stand-in for the Umeng update SDK's UmengUpdateAgent (the SDK is served by no registry): compares
 * the installed version code with the newest one named by the system properties
 * umeng.update.latestVersionCode (and optional umeng.update.latestVersionName, umeng.update.url,
 * umeng.update.log) and answers the registered UmengUpdateListener on the main looper. */
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Update checks. Without umeng.update.latestVersionCode (or with a value that is not a number)
 * there is never an update.
 */
public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    public static final String PROPERTY_LATEST_VERSION_CODE = "umeng.update.latestVersionCode";
    public static final String PROPERTY_LATEST_VERSION_NAME = "umeng.update.latestVersionName";
    public static final String PROPERTY_URL = "umeng.update.url";
    public static final String PROPERTY_LOG = "umeng.update.log";

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static boolean sUpdateAutoPopup = true;
    private static UmengUpdateListener sUpdateListener;

    /** The update dialog on screen and the response it shows, so one response opens one dialog. */
    private static AlertDialog sDialog;
    private static UpdateResponse sDialogResponse;

    private UmengUpdateAgent() {
    }

    /**
     * Whether a check that finds an update opens the update dialog by itself (default true).
     */
    public static void setUpdateAutoPopup(boolean autoPopup) {
        sUpdateAutoPopup = autoPopup;
    }

    /**
     * The one listener told about every later check; null removes it.
     */
    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    /**
     * Checks for an update (the check at app start).
     */
    public static void update(Context context) {
        check(context);
    }

    /**
     * Checks for an update on the user's request.
     */
    public static void forceUpdate(Context context) {
        check(context);
    }

    /**
     * Shows a dialog with the newest version and its log; its positive button opens the download
     * url when one is named. Nothing is shown without an update, or when this response is already
     * on screen.
     */
    public static void showUpdateDialog(final Context context, final UpdateResponse response) {
        if (context == null || response == null || !response.hasUpdate) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (sDialog != null && sDialog.isShowing() && sDialogResponse == response) {
            return;
        }
        StringBuilder message = new StringBuilder();
        message.append("最新版本：").append(response.version);
        if (response.updateLog != null && response.updateLog.length() > 0) {
            message.append("\n\n").append(response.updateLog);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(message.toString())
                .setNegativeButton("以后再说", null);
        if (response.path != null && response.path.length() > 0) {
            builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openDownload(context, response.path);
                }
            });
        }
        sDialog = builder.create();
        sDialogResponse = response;
        sDialog.show();
    }

    private static void check(Context context) {
        if (context == null) {
            return;
        }
        final Context callerContext = context;
        final UpdateResponse response = latestRelease(installedVersionCode(context));
        final int status = response.hasUpdate ? UpdateStatus.Yes : UpdateStatus.No;
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sUpdateListener != null) {
                    sUpdateListener.onUpdateReturned(status, response);
                }
                if (sUpdateAutoPopup && status == UpdateStatus.Yes) {
                    showUpdateDialog(callerContext, response);
                }
            }
        });
    }

    /**
     * The newest version from the system properties, compared with the installed one.
     */
    private static UpdateResponse latestRelease(int installedVersionCode) {
        UpdateResponse response = new UpdateResponse();
        String code = System.getProperty(PROPERTY_LATEST_VERSION_CODE);
        if (code == null || code.trim().length() == 0) {
            return response;
        }
        try {
            response.versionCode = Integer.parseInt(code.trim());
        } catch (NumberFormatException e) {
            Log.w(TAG, "ignoring " + PROPERTY_LATEST_VERSION_CODE + "=" + code);
            return response;
        }
        String name = System.getProperty(PROPERTY_LATEST_VERSION_NAME);
        response.version = name != null && name.length() > 0 ? name : String.valueOf(response.versionCode);
        response.path = System.getProperty(PROPERTY_URL);
        response.updateLog = System.getProperty(PROPERTY_LOG);
        response.hasUpdate = installedVersionCode >= 0 && response.versionCode > installedVersionCode;
        return response;
    }

    /**
     * The version code of the installed package, else the app's BuildConfig.VERSION_CODE, else -1.
     */
    @SuppressWarnings("deprecation")
    private static int installedVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Log.w(TAG, "no package info: " + e);
        }
        try {
            return Class.forName(context.getPackageName() + ".BuildConfig").getField("VERSION_CODE").getInt(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "no BuildConfig.VERSION_CODE: " + e);
        }
        return -1;
    }

    private static void openDownload(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "cannot open " + url);
        }
    }
}
