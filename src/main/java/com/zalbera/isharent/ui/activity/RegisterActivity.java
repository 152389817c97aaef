/*
 * Runs the phone-number sign-up screen: the user enters a number, requests a verification code by
 * SMS or by phone call, enters the code, ticks the agreement box and submits. Three AsyncTasks
 * call UserApiService off the main thread and report back on it. Both code-request tasks store the
 * returned code id in mCheckCodeId, and the validate task sends that id together with the number
 * and the typed code. On success the screen opens PerfectDataActivity for a result; when that
 * returns OK, it may route to SelectInterestActivity and then finishes. Two countdown timers lock
 * repeated requests, and an observer on the SMS content provider feeds SmsHandler, which fills the
 * code field.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.UserApiService;
import com.zalbera.isharent.ui.widget.JSClickableSpan;
import com.zalbera.isharent.util.SPUtils;
import com.zalbera.isharent.util.SmsObserver;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.CheckMobileResponse;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements TextWatcher {

    @InjectView(R.id.edit_register_mobile)
    EditText mMobileEditText;
    @InjectView(R.id.edit_register_check_code)
    EditText mCheckCodeEditText;
    @InjectView(R.id.text_register_get_check_code)
    TextView mGetCheckCodeTextView;
    @InjectView(R.id.img_register_mobile_underline)
    View mMobileUnderLineView;
    @InjectView(R.id.img_register_check_code_underline)
    View mCheckCodeUnderLineView;
    @InjectView(R.id.text_audio_check)
    TextView mAudioCheckTextView;
    @InjectView(R.id.check_box_register_agreement)
    CheckBox mAgreementCheckBox;
    @InjectView(R.id.text_register_agreement)
    TextView mAgreementTextView;
    @InjectView(R.id.btn_register)
    Button mRegisterButton;
    private Dialog mProgressDialog;
    private String mMobile;
    private String mCheckCode;
    /**
     * Null until a get-code or audio request succeeds; onRegisterClick refuses to submit while it
     * is null.
     */
    private String mCheckCodeId;
    private CountDownTimer mGetCheckCodeTimer;
    private CountDownTimer mAudioCheckTimer;
    private SpannableString mAudioCheckString;
    private SmsObserver mSmsObserver;
    /**
     * Counts get-code clicks that passed validation; only the first one reveals the audio-check
     * link.
     */
    private int mGetCheckCodeTimes = 0;

    /**
     * Both timers tick once a second. The SMS resend lock lasts 60 s and the phone-call lock lasts
     * 120 s.
     */
    private static final long TIMER_INTERVAL = 1000;
    private static final long TIMER_GET_CHECK_CODE = 60000;
    private static final long TIMER_AUDIO_CHECK = 120000;

    /**
     * Ties PerfectDataActivity's result back to onActivityResult.
     */
    private static final int REQUEST_CODE_IF_REGISTER_SUCCESS = 10001;

    @OnClick(R.id.text_register_get_check_code)
    public void onGetCheckCodeClick() {
        // isMobileIllegal already shows its own error, so an invalid number simply aborts the
        // request here.
        if (!isMobileIllegal()) {
            mGetCheckCodeTimes++;
            // The audio-check text is set up only on the first successful click; later clicks
            // leave the view as the timers have left it.
            if (mGetCheckCodeTimes == 1) {
                mAudioCheckTextView.setVisibility(View.VISIBLE);
                // LinkMovementMethod makes the clickable span in mAudioCheckString respond to
                // taps, and the transparent colour removes the tap highlight.
                mAudioCheckTextView.setMovementMethod(new LinkMovementMethod());
                mAudioCheckTextView.setText(mAudioCheckString);
                mAudioCheckTextView.setHighlightColor(getResources().getColor(R.color.js_background_full_transparent));
            }
            new GetCheckCodeTask().execute();
        }
    }

    /**
     * Mirrors afterTextChanged from the checkbox side. The register button is enabled only when
     * both fields are non-blank and the box is checked.
     */
    @OnCheckedChanged(R.id.check_box_register_agreement)
    public void onAgreementCheckedChanged(boolean isChecked) {
        if (isChecked && StringUtils.isNotBlank(mMobileEditText.getText())
                && StringUtils.isNotBlank(mCheckCodeEditText.getText())) {
            mRegisterButton.setEnabled(true);
        } else {
            mRegisterButton.setEnabled(false);
        }
    }

    @OnClick(R.id.btn_register)
    public void onRegisterClick() {
        if (!isMobileIllegal()) {
            // A null id means no code request has succeeded on this screen, so there is nothing to
            // validate the code against.
            if (mCheckCodeId == null) {
                UiNoticeUtils.notifyErrorInfo(this, getString(R.string.error_check_code_is_overdue));
            } else {
                new ValidateMobileTask().execute();
            }
        }
    }

    @OnClick(R.id.text_register_already_have_account)
    public void onHaveAccountClick() {
        // Finishing removes this screen from the back stack once the login screen is opened.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.inject(this);
        // initViews must run after injection because it uses the bound views. The timers it
        // creates are later used by onDestroy and by the tasks.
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
        // Removes the observer registered in onCreate and cancels both timers, so no pending tick
        // updates the views after the activity is destroyed.
        getContentResolver().unregisterContentObserver(mSmsObserver);
        mGetCheckCodeTimer.cancel();
        mAudioCheckTimer.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the PerfectDataActivity request closes this screen.
        if (resultCode==RESULT_OK && requestCode == REQUEST_CODE_IF_REGISTER_SUCCESS){
            UserInfo localUserInfo = UserService.getInstance(this).getLocalUserInfo();
            // Interest selection opens only when the per-user preference file has no
            // interest-selected key and the local user info has no interest. In both cases this
            // screen then finishes.
            if(!SPUtils.contains(this, "sp_file_name_user_action_data_id_"+localUserInfo.getUserId(), "sp_key_interest_selected")
                   && localUserInfo.getInterest()==null) {
                Intent intent = new Intent(this, SelectInterestActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    private void initViews() {
        // Each underline view mirrors its field's focus through its activated state.
        mMobileEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mMobileUnderLineView.setActivated(true);
                } else {
                    mMobileUnderLineView.setActivated(false);
                }
            }
        });
        mCheckCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mCheckCodeUnderLineView.setActivated(true);
                } else {
                    mCheckCodeUnderLineView.setActivated(false);
                }
            }
        });

        // The activity is the TextWatcher for both fields, so any edit re-evaluates whether the
        // register button is enabled.
        mMobileEditText.addTextChangedListener(this);
        mCheckCodeEditText.addTextChangedListener(this);

        mAudioCheckString = new SpannableString(getString(R.string.can_not_receive_message_and_audio_check));
        // Characters 7 through 10 of the prompt become a link. Tapping it starts a phone-call code
        // request once the number passes validation.
        mAudioCheckString.setSpan(new JSClickableSpan(this, R.color.js_main_green) {

            @Override
            public void onClick(View widget) {
                if (!isMobileIllegal()) {
                    new AudioCheckTask().execute();
                }
            }
        }, 7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString agreementString = new SpannableString(getString(R.string.register_check_box_agreement));
        // The agreement text has two links: characters 7 through 10 open ServiceTermsActivity, and
        // 12 through 15 open PrivacyPolicyActivity.
        agreementString.setSpan(new JSClickableSpan(this, R.color.js_main_green) {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegisterActivity.this, ServiceTermsActivity.class);
                startActivity(intent);
            }
        }, 7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementString.setSpan(new JSClickableSpan(this, R.color.js_main_green) {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(RegisterActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        }, 12, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAgreementTextView.setMovementMethod(new LinkMovementMethod());
        mAgreementTextView.setText(agreementString);
        mAgreementTextView.setHighlightColor(getResources().getColor(R.color.js_background_full_transparent));

        // Each tick shows whole seconds left and keeps the view disabled; for example, 59500 ms /
        // 1000 gives 59. onFinish restores the label and re-enables the view. This timer is
        // started only after a successful code request.
        mGetCheckCodeTimer = new CountDownTimer(TIMER_GET_CHECK_CODE, TIMER_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGetCheckCodeTextView.setText(getString(R.string.get_again_after_seconds, millisUntilFinished / TIMER_INTERVAL));
                mGetCheckCodeTextView.setEnabled(false);
            }

            @Override
            public void onFinish() {
                mGetCheckCodeTextView.setText(getString(R.string.label_get_check_code));
                mGetCheckCodeTextView.setEnabled(true);
            }
        };

        // Uses the same pattern as the get-code timer, over 120 s. onFinish shows whatever
        // mAudioCheckString holds at that moment, which AudioCheckTask replaces with a resend
        // prompt.
        mAudioCheckTimer = new CountDownTimer(TIMER_AUDIO_CHECK, TIMER_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                mAudioCheckTextView.setText(getString(R.string.receive_again_after_seconds, millisUntilFinished / TIMER_INTERVAL));
                mAudioCheckTextView.setEnabled(false);
            }

            @Override
            public void onFinish() {
                mAudioCheckTextView.setText(mAudioCheckString);
                mAudioCheckTextView.setEnabled(true);
            }
        };
    }

    private void initSmsObserver() {
        SmsHandler smsHandler = new SmsHandler(this);
        mSmsObserver = new SmsObserver(this, smsHandler);
        Uri uri = Uri.parse("content://sms");
        getContentResolver().registerContentObserver(uri, true, mSmsObserver);
    }

    /**
     * Returns true when the number is unusable, after showing the matching error, and stores the
     * raw text in mMobile as a side effect. For example, "12345678901" passes, while "1234567890"
     * (10 characters) and "22345678901" fail the format check.
     */
    private boolean isMobileIllegal() {
        boolean result = true;
        mMobile = mMobileEditText.getText().toString();
        if (StringUtils.isBlank(mMobile)) {
            UiNoticeUtils.notifyErrorInfo(this, getResources().getString(R.string.error_mobile_empty));
        } else if (mMobile.length() != 11 || !mMobile.startsWith("1")) {
            UiNoticeUtils.notifyErrorInfo(this, getResources().getString(R.string.error_mobile_format));
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after either field changes. Enabling needs both fields non-blank plus the checkbox,
        // the same rule as onAgreementCheckedChanged, so the two must stay consistent.
        if (StringUtils.isNotBlank(mMobileEditText.getText()) && StringUtils.isNotBlank(mCheckCodeEditText.getText())
                && mAgreementCheckBox.isChecked()) {
            mRegisterButton.setEnabled(true);
        } else {
            mRegisterButton.setEnabled(false);
        }
    }

    /**
     * Static, holding only a weak reference, so a pending message does not keep the activity
     * alive. Messages that arrive after it is collected are dropped.
     */
    private static class SmsHandler extends Handler {
        WeakReference<RegisterActivity> mWeakReference;

        public SmsHandler(RegisterActivity activity) {
            mWeakReference = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity ra = mWeakReference.get();
            // 30000: message carrying the check code read from an incoming SMS
            if (ra != null && msg.what == 30000) {
                ra.mCheckCode = (String) msg.obj;
                ra.mCheckCodeEditText.setText(ra.mCheckCode);
                // Places the cursor after the filled-in code.
                ra.mCheckCodeEditText.setSelection(ra.mCheckCode.length());
            }
        }
    }

    /**
     * Requests an SMS code for mMobile. code and error are written in doInBackground and read in
     * onPostExecute, which AsyncTask runs on the main thread afterwards.
     */
    private class GetCheckCodeTask extends AsyncTask<Void, Void, CheckMobileResponse> {
        private int code;
        private String error;

        @Override
        protected void onPreExecute() {
            mMobile = mMobileEditText.getText().toString();
            mProgressDialog = UiNoticeUtils.notifyLoading(RegisterActivity.this, getString(R.string.getting_check_code), false);
        }

        @Override
        protected CheckMobileResponse doInBackground(Void... params) {
            CheckMobileResponse response = null;
            UserApiService service = ApiServiceManager.getInstance().getApiService(UserApiService.class);
            try {
                response = service.checkMobile(mMobile);
                // On JSClientException the exception supplies code and error, and the response
                // stays null; onPostExecute reads the response only when code is 200.
                code = response.getCode();
                error = response.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            return response;
        }

        @Override
        protected void onPostExecute(CheckMobileResponse checkMobileResponse) {
            // The dialog is dismissed before branching so that both success and failure close it.
            mProgressDialog.dismiss();
            if (code == 200) {
                // Stores the id that ValidateMobileTask will send, and locks the get-code link for
                // 60 s.
                mCheckCodeId = checkMobileResponse.getCodeId();
                mGetCheckCodeTimer.start();
            } else {
                UiNoticeUtils.notifyErrorInfo(RegisterActivity.this, error);
            }
        }
    }

    /**
     * Follows the same flow as GetCheckCodeTask, but asks the service to deliver the code by phone
     * call.
     */
    private class AudioCheckTask extends AsyncTask<Void, Void, CheckMobileResponse> {
        private int code;
        private String error;

        @Override
        protected void onPreExecute() {
            mMobile = mMobileEditText.getText().toString();
            mProgressDialog = UiNoticeUtils.notifyLoading(RegisterActivity.this, getString(R.string.getting_check_code), false);
        }

        @Override
        protected CheckMobileResponse doInBackground(Void... params) {
            CheckMobileResponse response = null;
            UserApiService service = ApiServiceManager.getInstance().getApiService(UserApiService.class);
            try {
                response = service.checkMobileByPhoneCall(mMobile);
                code = response.getCode();
                error = response.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            return response;
        }

        @Override
        protected void onPostExecute(CheckMobileResponse checkMobileResponse) {
            mProgressDialog.dismiss();
            if (code == 200) {
                mCheckCodeId = checkMobileResponse.getCodeId();
                mAudioCheckTimer.start();
                // Builds a resend prompt whose first six characters are the link. It appears only
                // when mAudioCheckTimer finishes, because each tick overwrites the view's text
                // until then.
                mAudioCheckString = new SpannableString(getString(R.string.receive_audio_again));
                mAudioCheckString.setSpan(new JSClickableSpan(RegisterActivity.this, R.color.js_main_green) {

                    @Override
                    public void onClick(View widget) {
                        if (!isMobileIllegal()) {
                            new AudioCheckTask().execute();
                        }
                    }
                }, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                UiNoticeUtils.notifyErrorInfo(RegisterActivity.this, error);
            }
        }
    }

    /**
     * Submits the mobile number, typed code and stored code id. Success hands off to
     * PerfectDataActivity for a result.
     */
    private class ValidateMobileTask extends AsyncTask<Void, Void, BasicResponse> {
        private int code;
        private String error;

        @Override
        protected void onPreExecute() {
            mMobile = mMobileEditText.getText().toString();
            // The code is read from the field, so a manually edited value overrides the one
            // SmsHandler filled in.
            mCheckCode = mCheckCodeEditText.getText().toString();
            mProgressDialog = UiNoticeUtils.notifyLoading(RegisterActivity.this, getString(R.string.validating_mobile), false);
        }

        @Override
        protected BasicResponse doInBackground(Void... params) {
            BasicResponse response = null;
            UserApiService service = ApiServiceManager.getInstance().getApiService(UserApiService.class);
            try {
                response = service.validateMobile(mMobile, mCheckCode, mCheckCodeId);
                code = response.getCode();
                error = response.getError();
            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            return response;
        }

        @Override
        protected void onPostExecute(BasicResponse checkMobileResponse) {
            mProgressDialog.dismiss();
            if (code == 200) {
                Intent intent = new Intent(RegisterActivity.this, PerfectDataActivity.class);
                // The number passed on is re-read from the field rather than taken from mMobile.
                intent.putExtra("mobile", mMobileEditText.getText().toString());
                startActivityForResult(intent, REQUEST_CODE_IF_REGISTER_SUCCESS);
            } else {
                UiNoticeUtils.notifyErrorInfo(RegisterActivity.this, error);
            }
        }
    }

}
