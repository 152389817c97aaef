/*
 * Lets the user change their password. The three fields are checked when the single right-menu
 * action is tapped, and valid input is sent to the user API on a background task. ChangePwdTask
 * shows a loading dialog, calls changePassword off the main thread, and then on the main thread
 * either reports success and closes the activity or shows the error message from the failed call.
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
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.BasicResponse;
import com.umeng.analytics.MobclickAgent;

public class ChangePasswordActivity extends BaseActivity {
    private static final String TAG = "ChangePasswordActivity";

    @InjectView(R.id.edit_password_now)
    EditText mEditPwdNow;
    @InjectView(R.id.edit_password_new)
    EditText mEditPwdNew;
    @InjectView(R.id.edit_password_confirm)
    EditText mEditPwdConfirm;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base setContentView already binds the action-bar and password fields and sets the
        // title from the activity label; the setTitle call below replaces that title.
        setContentView(R.layout.activity_change_password);
        ButterKnife.inject(this);
        mHandler = new Handler(Looper.getMainLooper());

        setTitle(getString(R.string.title_activity_change_password));
        // A single text menu item, so the listener sees it at position 0.
        int[] textMenuResIds = {R.string.action_complete};
        setRightMenuTextResources(textMenuResIds);
        setOnRightMenuItemSelectedListener(new OnRightMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(View view, int position) {
                // Every check runs even after one fails, so all invalid fields are marked in one
                // tap. A later check on a field replaces its earlier error: an empty field first
                // gets the empty message, then, with length 0, the too-short one.
                if (position == 0) {
                    String pwdNow = mEditPwdNow.getText().toString();
                    String pwdNew = mEditPwdNew.getText().toString();
                    String pwdConfirm = mEditPwdConfirm.getText().toString();
                    boolean valid = true;
                    if (StringUtils.isBlank(pwdNow)) {
                        mEditPwdNow.setError(getString(R.string.error_password_empty));
                        valid = false;
                    }
                    if (StringUtils.isBlank(pwdNew)) {
                        mEditPwdNew.setError(getString(R.string.error_password_empty));
                        valid = false;
                    }
                    if (StringUtils.isBlank(pwdConfirm)) {
                        mEditPwdConfirm.setError(getString(R.string.error_password_empty));
                        valid = false;
                    }
                    // Six characters is the minimum for all three fields.
                    if (pwdNow.length() < 6) {
                        mEditPwdNow.setError(getString(R.string.error_password_too_short));
                        valid = false;
                    }
                    if (pwdNew.length() < 6) {
                        mEditPwdNew.setError(getString(R.string.error_password_too_short));
                        valid = false;
                    }
                    if (pwdConfirm.length() < 6) {
                        mEditPwdConfirm.setError(getString(R.string.error_password_too_short));
                        valid = false;
                    }
                    // A mismatch marks both the new and the confirm field, overriding any
                    // too-short error on them.
                    if (!pwdConfirm.equals(pwdNew)) {
                        mEditPwdNew.setError(getString(R.string.error_password_not_match));
                        mEditPwdConfirm.setError(getString(R.string.error_password_not_match));
                        valid = false;
                    }

                    if (valid) {
                        // Passed in the order doInBackground reads them: the current password
                        // first, then the new one.
                        new ChangePwdTask().execute(pwdNow, pwdNew);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen's resume and pause to the analytics agent.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    class ChangePwdTask extends AsyncTask<String, Integer, BasicResponse> {

        private Dialog loadingDialog;

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask orders those two calls,
         * so no locking is used.
         */
        private int code;
        private String error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = UiNoticeUtils.notifyLoading(ChangePasswordActivity.this, getString(R.string.loading_request), false);
        }

        @Override
        protected BasicResponse doInBackground(String... params) {
            BasicResponse response = null;
            String pwdNow = params[0];
            String pwdNew = params[1];
            try {
                response = ApiServiceManager.getInstance().getApiService(UserApiService.class).changePassword(pwdNow, pwdNew);
                // Success is marked by setting 200 locally; the returned BasicResponse is not
                // inspected here or in onPostExecute.
                code = 200;
            } catch (JSClientException e) {
                error = e.getError();
                code = e.getCode();
                Log.e(TAG, e.getError(), e);
            }

            return response;
        }

        @Override
        protected void onPostExecute(BasicResponse response) {
            // Runs on the main thread, so the dialog opened in onPreExecute can be closed and the
            // activity finished directly.
            loadingDialog.dismiss();
            if (code == 200) {
                UiNoticeUtils.notifySuccessInfo(ChangePasswordActivity.this, getString(R.string.text_change_pwd_success));
                finish();
            } else {
                UiNoticeUtils.notifyErrorInfo(ChangePasswordActivity.this, error);
            }
        }
    }

}
