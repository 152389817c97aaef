/*
 * Application subclass that starts the LeanCloud SDK when the process starts and exposes itself as
 * a static singleton. onCreate initializes the SDK with the app id and key and sets SplashActivity
 * as the default push target. If a locally stored user exists, it then tags the current push
 * installation with that user's id, and initializes and connects the IM service.
 */
package com.zalbera.isharent.push;

import android.app.Application;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.service.IMService;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.ui.activity.SplashActivity;

public class JSApplication extends Application {
    private static final String APP_ID = "YOUR_LEANCLOUD_APP_ID";
    private static final String APP_KEY = "YOUR_LEANCLOUD_APP_KEY";

    public static boolean debug = true;

    /**
     * Set only in onCreate, so getInstance returns null until the application has been created.
     */
    private static JSApplication ctx;

    public static JSApplication getInstance() {
        return ctx;
    }
    private static final String KEY_USER_ID = "userId";
    private static final String TAG = "LeanCloudApplication";

    @Override
    public void onCreate() {
        Log.d(TAG, "[LeanCloudApplication] onCreate");

        super.onCreate();
        ctx = this;

        AVOSCloud.initialize(this,APP_ID,APP_KEY);

        PushService.setDefaultPushCallback(this, SplashActivity.class);
        // A null result skips both the installation tag and the IM connection, so a process
        // started without a stored user does not connect to IM.
        UserInfo userInfo = UserService.getInstance(this.getApplicationContext()).getLocalUserInfo();
        AVInstallation installation = AVInstallation.getCurrentInstallation();
        if(userInfo != null) {
            installation.put(KEY_USER_ID, userInfo.getUserId().toString());
            // The save runs in the background; a failure is only logged and not retried.
            installation.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e != null) {
                        Log.e(TAG, "register LeanCloud failed", e);
                        return;
                    }
                    Log.i(TAG, "register LeanCloud success，installid：" + AVInstallation.getCurrentInstallation().getInstallationId());
                }

            });
        }

        if (userInfo != null) {
            IMService im = IMService.getInstance();
            im.init(this.getApplicationContext());
            im.connect(this.getApplicationContext());
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

}
