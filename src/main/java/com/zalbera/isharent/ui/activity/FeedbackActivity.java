/*
 * Lets the user type feedback and contact text and send it from a single right-hand menu item. A
 * click on that item checks the content and then runs SendFeedbackTask. That task shows a loading
 * dialog and calls the feedback API off the main thread. On success it shows a notice and closes
 * the screen three seconds later through a main-looper handler; on failure it shows the error
 * message. Analytics session calls are paired in onResume and onPause.
 */
package com.zalbera.isharent.ui.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.OtherApiService;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.BasicResponse;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends BaseActivity {
    private static final String TAG = "FeedbackActivity";

    @InjectView(R.id.edit_feedback_content)
    EditText mEditContent;

    @InjectView(R.id.edit_feedback_contact)
    EditText mEditContact;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        ButterKnife.inject(this);
        // Bound to the main looper, so the delayed finish runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());

        // There is one text item; its position 0 is the case handled in the listener below.
        int [] textMenuResIds = { R.string.action_complete };
        setRightMenuTextResources(textMenuResIds);

        setOnRightMenuItemSelectedListener(new OnRightMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(View v, int which) {
                switch (which){
                    case 0: {
                        String content = mEditContent.getText().toString();
                        String contact = mEditContact.getText().toString();

                        // Only the content must be non-blank; an empty contact is sent as is.
                        if (StringUtils.isBlank(content)) {
                            UiNoticeUtils.notifyErrorInfo(FeedbackActivity.this, "请写点什么吧");
                        } else {
                            // The arguments arrive in doInBackground as params[0] and params[1],
                            // in this order.
                            new SendFeedbackTask().execute(content, contact);
                        }
                    }
                    break;
                    default: {}
                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    class SendFeedbackTask extends AsyncTask<String, Integer, BasicResponse> {
        private Dialog loadingDialog;
        private String error;
        /**
         * Stays 0 until doInBackground sets it to 200 on success, or to the exception's code on
         * failure.
         */
        private int code;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = UiNoticeUtils.notifyLoading(FeedbackActivity.this, getString(R.string.loading_request), false);
        }

        @Override
        protected BasicResponse doInBackground(String... params) {
            BasicResponse response = null;

            String content = params[0];
            String contact = params[1];

            try {
                response = ApiServiceManager.getInstance().getApiService(OtherApiService.class).sendFeedback(content, contact);
                // Success is judged only by the call not throwing; the returned response is never
                // inspected.
                code = 200;
            } catch (JSClientException e) {
                error = e.getError();
                code = e.getCode();
                Log.e(TAG, e.getError(), e);
            }

            return response;
        }

        @Override
        protected void onPostExecute(BasicResponse basicResponse) {
            // The dialog is dismissed first, whatever the outcome.
            loadingDialog.dismiss();
            // Any code other than 200 shows the stored error message.
            if (code == 200) {
                UiNoticeUtils.notifySuccessInfo(FeedbackActivity.this, getString(R.string.text_feedback_sent));
                // The activity finishes 3000 ms after the success notice.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FeedbackActivity.this.finish();
                    }
                }, 3000);
            } else {
                UiNoticeUtils.notifyErrorInfo(FeedbackActivity.this, error);
            }
        }
    }

}
