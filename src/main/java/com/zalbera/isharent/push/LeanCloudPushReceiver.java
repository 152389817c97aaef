/*
 * Broadcast receiver that reads the JSON string in a push intent's LeanCloud data extra and hands
 * the parsed object to the app's PushService for processing.
 */
package com.zalbera.isharent.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.avos.avoscloud.AVOSCloud;
import com.zalbera.isharent.service.PushService;
import com.zalbera.isharent.util.StringUtils;

import org.json.JSONObject;

public class LeanCloudPushReceiver extends BroadcastReceiver {

    private static final String TAG = "LeanPushReceiver";

    public LeanCloudPushReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The whole body is wrapped, so any exception is only logged and never leaves onReceive,
        // including a JSONException from malformed data or one thrown by the handler.
        try {
            String action = intent.getAction();
            // An intent without extras is ignored silently; one whose data extra is blank is only
            // logged.
            if (intent.getExtras() != null) {
                String channel = intent
                        .getExtras().getString("com.avos.avoscloud.Channel");
                String data = intent.getExtras().getString(
                        "com.avos.avoscloud.Data");
                if(StringUtils.isBlank(data)){
                    Log.d(TAG,"receive push message which can not be handled:"+ intent);
                }  else {
                    Log.d(TAG,"receive push message data:"+ data);
                    JSONObject json = new JSONObject(data);
                    // The SDK's application context is passed on, not the context this receiver
                    // was called with.
                    PushService.getInstance().processCustomMessage(AVOSCloud.applicationContext,json);
                }
            }
        } catch (Exception e) {
            Log.e(TAG,"handle push message error",e);
        }

    }
}
