/*
 * Drives the first step of password recovery: the user enters a mobile number, asks for a check
 * code by SMS or by voice call, then submits the code for validation. Each request runs in an
 * AsyncTask that reads the fields on the UI thread and calls UserApiService in the background. On
 * success the task stores the returned code id in mCheckCodeId and starts a countdown that
 * disables the matching trigger. An SMS content observer sends codes back through SmsHandler into
 * the code field. Validation needs a stored code id; once it succeeds, it opens
 * ResetPasswordActivity with the number and the code id.
 */
package com.zalbera.isharent.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zalbera.isharent.R;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.ui.widget.JSClickableSpan;
import com.zalbera.isharent.util.SmsObserver;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.CheckMobileResponse;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class FindPasswordActivity extends BaseActivity implements TextWatcher {

    /**
     * Cool-down lengths are 60 s after an SMS request and 120 s after a voice call, both ticking
     * once per second.
     */
    private static final long TIMER_GET_CHECK_CODE = 60 * 1000L;
    private static final long TIMER_AUDIO_CHECK = 120 * 1000L;
    private static final long TIMER_INTERVAL = 1000L;

    @InjectView(R.id.edit_register_mobile)
    EditText mMobileEditText;

    @InjectView(R.id.edit_register_check_code)
    EditText mCheckCodeEditText;

    @InjectView(R.id.text_register_get_check_code)
    TextView mGetCheckCodeTextView;

    @InjectView(R.id.img_register_mobile_underline)
    View mMobileUnderLineImageView;

    @InjectView(R.id.img_register_check_code_underline)
    View mCheckCodeUnderLineImageView;

    @InjectView(R.id.text_audio_check)
    TextView mAudioCheckTextView;

    @InjectView(R.id.text_btn_next_step)
    TextView mNextBtnTextView;

    private CountDownTimer mGetCheckCodeTimer;
    private CountDownTimer mAudioCheckTimer;
    /**
     * Counts check-code requests that passed the number check; only the first of them reveals the
     * voice-call link.
     */
    private int mGetCheckCodeTimes = 0;

    private String mMobile;
    private String mCheckCode;
    /**
     * Set only by a successful GetCheckCodeTask or AudioCheckTask. It stays null until then, which
     * blocks the next step.
     */
    private String mCheckCodeId;

    /**
     * Clickable text shown in mAudioCheckTextView. AudioCheckTask replaces it after a successful
     * call, so later timer finishes show the new text.
     */
    private SpannableString mAudioCheckString;

    private SmsObserver mSmsObserver;

    @OnClick(R.id.text_register_get_check_code)
    public void onGetCheckCodeClick() {
        // Stops on an invalid number; isMobileIllegal has already shown the notice.
        if (isMobileIllegal()) {
            return;
        }

        //first time send
        mGetCheckCodeTimes++;
        if (mGetCheckCodeTimes == 1) {
            mAudioCheckTextView.setVisibility(View.VISIBLE);
            // A link movement method is what lets the clickable span in the text receive taps.
            mAudioCheckTextView.setMovementMethod(new LinkMovementMethod());
            mAudioCheckTextView.setText(mAudioCheckString);
            mAudioCheckTextView.setHighlightColor(getResources().getColor(R.color.js_background_full_transparent));
        }

        // The counter rises before the task runs, so the voice link stays shown even if this first
        // request fails.
        new GetCheckCodeTask().execute();
    }

    @OnClick(R.id.text_btn_next_step)
    public void onNextBtnClick() {
        if (isMobileIllegal()) {
            return;
        }

        // A code id exists only after a code request succeeded; without it, no server call is
        // made.
        if (mCheckCodeId == null) {
            UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_check_code_is_overdue));
            return;
        }

        new ValidateMobileTask().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_password);
        ButterKnife.inject(this);

        // Views and listeners are set up before the SMS observer, whose handler writes into the
        // code field.
        initViews();
        initSmsObserver();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the SMS observer and cancels both countdowns when the screen is destroyed.
        getContentResolver().unregisterContentObserver(mSmsObserver);
        mGetCheckCodeTimer.cancel();
        mAudioCheckTimer.cancel();
    }

    private void initViews(){
        // The underline follows focus: it is activated while the number field has focus and plain
        // otherwise.
        mMobileEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mMobileUnderLineImageView.setActivated(true);
                } else {
                    mMobileUnderLineImageView.setActivated(false);
                }
            }
        });

        mCheckCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mCheckCodeUnderLineImageView.setActivated(true);
                } else {
                    mCheckCodeUnderLineImageView.setActivated(false);
                }
            }
        });

        // Both fields share this activity as their watcher, so afterTextChanged re-checks both
        // fields on every edit.
        mMobileEditText.addTextChangedListener(this);
        mCheckCodeEditText.addTextChangedListener(this);

        mAudioCheckString = new SpannableString(getString(R.string.can_not_receive_message_and_audio_check));
        // Only characters 7 to 10 are clickable, since end index 11 is exclusive. Tapping them
        // checks the number and then asks for a voice call.
        mAudioCheckString.setSpan(new JSClickableSpan(this, R.color.js_font_green){
            @Override
            public void onClick(View widget) {
                if (isMobileIllegal()) {
                    return;
                }
                new AudioCheckTask().execute();
            }
        }, 7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mGetCheckCodeTimer = new CountDownTimer(TIMER_GET_CHECK_CODE, TIMER_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the whole seconds left and keeps the button disabled for the whole
                // countdown. For example, 59400 ms left gives 59.
                mGetCheckCodeTextView.setText(getString(R.string.get_again_after_seconds, millisUntilFinished / 1000L));
                mGetCheckCodeTextView.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // Restores the label and re-enables requests once the 60 s have passed.
                mGetCheckCodeTextView.setText(getString(R.string.label_get_check_code));
                mGetCheckCodeTextView.setEnabled(true);
            }
        };

        mAudioCheckTimer = new CountDownTimer(TIMER_AUDIO_CHECK, TIMER_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                mAudioCheckTextView.setText(getString(R.string.receive_again_after_seconds, millisUntilFinished / 1000L));
                mAudioCheckTextView.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // Reads mAudioCheckString at finish time, so it shows whatever string the last
                // successful call set.
                mAudioCheckTextView.setText(mAudioCheckString);
                mAudioCheckTextView.setEnabled(true);
            }
        };

    }

    private void initSmsObserver(){
        Handler handler = new SmsHandler(this);
        mSmsObserver = new SmsObserver(this, handler);

        // Watches the SMS provider URI; passing true also reports changes under its child URIs.
        Uri uri = Uri.parse("content://sms");
        getContentResolver().registerContentObserver(uri, true, mSmsObserver);
    }

    private boolean isMobileIllegal(){
        // Starts as illegal, so only the one accepted branch returns false.
        boolean isIllegal = true;

        // As a side effect, this refreshes mMobile from the field; the tasks also re-read it.
        mMobile = mMobileEditText.getText().toString();
        if (StringUtils.isBlank(mMobile)){
            UiNoticeUtils.notifyErrorInfo(this, getResources().getString(R.string.error_mobile_empty));
        } else if("1".startsWith(mMobile.substring(0, 1)) && mMobile.length() == 11) {
            isIllegal = false;
        } else {
            UiNoticeUtils.notifyErrorInfo(this, getResources().getString(R.string.error_mobile_format));
        }

        return isIllegal;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The next button is enabled only while both fields are non-blank, whichever field
        // changed.
        if (StringUtils.isNotBlank(mMobileEditText.getText()) && StringUtils.isNotBlank(mCheckCodeEditText.getText())) {
            mNextBtnTextView.setEnabled(true);
        } else {
            mNextBtnTextView.setEnabled(false);
        }
    }

    private class GetCheckCodeTask extends AsyncTask<Void, Void, Boolean> {

        private String mError;
        private Dialog loadingDialog;
        private CheckMobileResponse mCheckMobileResponse;

        @Override
        protected void onPreExecute() {
            // Read on the UI thread, so doInBackground uses the number as it was when the task
            // started.
            mMobile = mMobileEditText.getText().toString();
            loadingDialog = UiNoticeUtils.notifyLoading(FindPasswordActivity.this, getString(R.string.loading_request), false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false if checkMobile throws; the exception's message is kept for
            // onPostExecute.
            Boolean success = false;

            ApiServiceManager apiServiceManager = ApiServiceManager.getInstance();
            UserApiService userApiService = apiServiceManager.getApiService(UserApiService.class);

            try {
                mCheckMobileResponse = userApiService.checkMobile(mMobile);
                success = true;
            } catch (JSClientException e) {
                e.printStackTrace();
                mError = e.getError();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            loadingDialog.dismiss();
            if (success) {
                // The new code id replaces any earlier one, so validation uses the latest request.
                mCheckCodeId = mCheckMobileResponse.getCodeId();
                // Starts the 60 s countdown that disables the request button.
                mGetCheckCodeTimer.start();
            } else {
                UiNoticeUtils.notifyErrorInfo(FindPasswordActivity.this, mError);
            }
        }
    }

    private class AudioCheckTask extends AsyncTask<Void, Void, Boolean> {

        private String mError;
        private Dialog loadingDialog;
        private CheckMobileResponse mCheckMobileResponse;

        @Override
        protected void onPreExecute() {
            mMobile = mMobileEditText.getText().toString();
            loadingDialog = UiNoticeUtils.notifyLoading(FindPasswordActivity.this, getString(R.string.loading_request), false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean success = false;

            ApiServiceManager apiServiceManager = ApiServiceManager.getInstance();
            UserApiService userApiService = apiServiceManager.getApiService(UserApiService.class);

            try {
                // Same flow as GetCheckCodeTask, but it asks for the code by phone call.
                mCheckMobileResponse = userApiService.checkMobileByPhoneCall(mMobile);
                success = true;
            } catch (JSClientException e) {
                e.printStackTrace();
                mError = e.getError();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The loading dialog is dismissed before either outcome is shown.
            loadingDialog.dismiss();
            if (success) {
                //拨打成功，更新验证码id
                mCheckCodeId = mCheckMobileResponse.getCodeId();
                // Starts the 120 s countdown that disables the voice-call text.
                mAudioCheckTimer.start();
                // Replaces the link text used the next time the 120 s countdown ends. Characters 0
                // to 5 become a link that checks the number and then repeats the call.
                mAudioCheckString = new SpannableString(getString(R.string.receive_audio_again));
                mAudioCheckString.setSpan(new JSClickableSpan(FindPasswordActivity.this, R.color.js_font_green) {
                    @Override
                    public void onClick(View widget) {
                        if (!isMobileIllegal()) {
                            new AudioCheckTask().execute();
                        }
                    }
                }, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                UiNoticeUtils.notifyErrorInfo(FindPasswordActivity.this, mError);
            }
        }
    }

    private class ValidateMobileTask extends AsyncTask<Void, Void, Boolean> {

        private String mError;
        private Dialog loadingDialog;

        @Override
        protected void onPreExecute() {
            // Both inputs are captured on the UI thread before the background call.
            mMobile = mMobileEditText.getText().toString();
            mCheckCode = mCheckCodeEditText.getText().toString();
            loadingDialog = UiNoticeUtils.notifyLoading(FindPasswordActivity.this, getString(R.string.loading_request), false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean success = false;

            ApiServiceManager apiServiceManager = ApiServiceManager.getInstance();
            UserApiService userApiService = apiServiceManager.getApiService(UserApiService.class);

            try {
                // Sends the number, the typed code and the stored code id together; any
                // JSClientException means the check failed.
                userApiService.validateMobileForResetPassword(mMobile, mCheckCode, mCheckCodeId);
                success = true;
            } catch (JSClientException e) {
                e.printStackTrace();
                mError = e.getError();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            loadingDialog.dismiss();
            if (success) {
                // Passes the number and code id on to the reset screen; this activity stays open.
                Intent intent = new Intent(FindPasswordActivity.this, ResetPasswordActivity.class);
                intent.putExtra("mobile", mMobile);
                intent.putExtra("mobile_code_id", mCheckCodeId);
                startActivity(intent);
            } else {
                UiNoticeUtils.notifyErrorInfo(FindPasswordActivity.this, mError);
            }
        }
    }

    private static class SmsHandler extends Handler {

        /**
         * Held weakly, so this handler does not by itself keep the activity reachable.
         */
        WeakReference<FindPasswordActivity> mWeakReference;

        public SmsHandler(FindPasswordActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FindPasswordActivity fpa = mWeakReference.get();
            switch (msg.what) {
                // check code read from an incoming SMS
                case 30000: {
                    // Expects msg.obj to be the code string. The code is stored and put in the
                    // field, and the cursor is moved to its end.
                    fpa.mCheckCode = (String)msg.obj;
                    fpa.mCheckCodeEditText.setText(fpa.mCheckCode);
                    fpa.mCheckCodeEditText.setSelection(fpa.mCheckCode.length());
                    break;
                }
                default: break;
            }
        }
    }
}
