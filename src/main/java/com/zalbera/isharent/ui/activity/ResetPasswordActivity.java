/*
 * Lets a user set a new password for the mobile number passed in the intent extra "mobile", then
 * signs them in and opens the main screen. onCreate reads that number, inflates and binds the
 * layout, and wires the listeners. Focus changes toggle the underline views, a shared text watcher
 * enables the finish button, and the button validates the input before starting a background reset
 * request. The task's fields carry the result code and error from the background thread to the UI
 * thread. A 200 code clears the task stack and starts MainActivity; any other code shows the error
 * text.
 */
package com.zalbera.isharent.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalbera.isharent.R;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.UserInfoResponse;
import com.umeng.analytics.MobclickAgent;

public class ResetPasswordActivity extends BaseActivity {
    private static final String TAG = "ResetPasswordActivity";

    @InjectView(R.id.edit_text_confirm_password)
    EditText mEditTextConfirmPassword;
    @InjectView(R.id.edit_text_password)
    EditText mEditTextPassword;
    @InjectView(R.id.btn_finish)
    Button mBtnFinish;
    @InjectView(R.id.underline_password)
    View mSepLinePwd;
    @InjectView(R.id.seperate_line_conf_pwd)
    View mSepLineConfirmPwd;

    /**
     * Mobile number from the launching intent; it is null if the extra is absent, and it is passed
     * as is to the reset call.
     */
    private String mMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMobile = getIntent().getStringExtra("mobile");
        // initView must come before bindEvent, because the listeners are attached to fields that
        // are non-null only after ButterKnife.inject.
        initView();
        bindEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so analytics track the time this screen is in
        // the foreground.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // The content view must be set before ButterKnife.inject, which looks the annotated views
        // up in it.
        setContentView(R.layout.activity_reset_password);
        ButterKnife.inject(this);
    }

    /**
     * 绑定事件
     */
    private void bindEvent() {
        // Mirrors the field's focus onto the underline view's activated state: true when focus is
        // gained, false when it is lost.
        mEditTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    mSepLinePwd.setActivated(true);
                }else{
                    mSepLinePwd.setActivated(false);
                }
            }
        });
        mEditTextConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    mSepLineConfirmPwd.setActivated(true);
                }else{
                    mSepLineConfirmPwd.setActivated(false);
                }
            }
        });
        // One watcher serves both fields, so typing in either one re-checks both texts.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 若填写密码和确认密码，启用完成按钮
                String confirmPassword = mEditTextConfirmPassword.getText().toString();
                String password = mEditTextPassword.getText().toString();
                // Enables the button only when both texts are non-blank; for example "abc" with an
                // empty confirmation leaves the button as it was.
                if (StringUtils.isNotBlank(confirmPassword) && StringUtils.isNotBlank(password)) {
                    mBtnFinish.setEnabled(true);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mEditTextPassword.addTextChangedListener(watcher);
        mEditTextConfirmPassword.addTextChangedListener(watcher);
        mBtnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and the first failure wins: a blank password, then a
                // mismatch or blank confirmation, then a length under 6. For example
                // "abc12"/"abc12" passes the match check but fails on its length of 5.
                final String password = mEditTextPassword.getText().toString();
                String confirmPassword = mEditTextConfirmPassword.getText().toString();
                if (StringUtils.isBlank(password)) {
                    UiNoticeUtils.notifyErrorInfo(ResetPasswordActivity.this, getResources().getString(R.string.error_password_empty));
                } else if (!(password.equals(confirmPassword)) || StringUtils.isBlank(confirmPassword)) {
                    UiNoticeUtils.notifyErrorInfo(ResetPasswordActivity.this, getResources().getString(R.string.error_password_not_match));
                } else if (password.length() < 6) {
                    UiNoticeUtils.notifyErrorInfo(ResetPasswordActivity.this, getResources().getString(R.string.error_password_too_short));
                } else {
                    // Only input that passes all three checks reaches the request.
                    new AsyncTask<String, Integer, UserInfoResponse>() {
                        private int code;
                        private String error;
                        private Dialog loadingDialog;

                        @Override
                        protected void onPreExecute() {
                            // The dialog is kept in a field so onPostExecute can dismiss it,
                            // whether the request succeeds or fails.
                            loadingDialog = UiNoticeUtils.notifyLoading(ResetPasswordActivity.this, getString(R.string.loading_request), false);
                        }

                        @Override
                        protected UserInfoResponse doInBackground(String... strings) {
                            UserInfoResponse userInfo = null;
                            try {
                                UserApiService api = ApiServiceManager.getInstance().getApiService(UserApiService.class);
                                // Runs off the UI thread; a JSClientException jumps to the catch
                                // below and leaves userInfo null.
                                userInfo = api.resetPassword(mMobile, password);
                                // On a 200 code the returned user is stored as the logged-in user
                                // before the UI is told, so MainActivity starts with the session
                                // in place.
                                if(userInfo.getCode() == 200){
                                    UserService.getInstance(ResetPasswordActivity.this).onUserLogin(userInfo.getUserInfo());
                                }
                                error = userInfo.getError();
                                code = userInfo.getCode();
                            } catch (JSClientException e) {
                                // code and error are taken from the exception, so onPostExecute
                                // can report the failure without a response object.
                                error = e.getError();
                                code = e.getCode();
                                Log.e(TAG, e.getError(), e);
                            }

                            return userInfo;
                        }

                        @Override
                        protected void onPostExecute(UserInfoResponse userInfo) {
                            loadingDialog.dismiss();
                            // Decides on the stored code rather than the returned object, which is
                            // null after an exception.
                            if (code == 200) {
                                // 跳转到主界面
                                Intent intent = new Intent(ResetPasswordActivity.this, MainActivity.class);
                                // NEW_TASK together with CLEAR_TASK drops this screen and the rest
                                // of the back stack, so Back from the main screen does not return
                                // here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                UiNoticeUtils.notifyErrorInfo(ResetPasswordActivity.this, error);
                            }
                        }
                    }.execute();
                }
            }
        });

        // Runs 400 ms after the listeners are set; it marks the confirm field focusable and
        // toggles the soft keyboard.
        mEditTextPassword.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditTextConfirmPassword.setFocusable(true);
                InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 400);
    }
}
