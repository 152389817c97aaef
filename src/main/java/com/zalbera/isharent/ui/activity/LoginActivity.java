/*
 * Runs login with a phone number and a password. onCreate inflates and binds the layout, then
 * bindEvent wires the listeners. Focus listeners highlight each field's underline, a shared text
 * watcher enables the login button once both fields have text, and click handlers open password
 * recovery or start login. A login click validates the input locally, then calls UserService in a
 * background AsyncTask behind a loading dialog. On success it may open interest selection and then
 * closes this screen. Tapping the no-account text opens registration and also finishes.
 */
package com.zalbera.isharent.ui.activity;

import android.content.Context;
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
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.util.SPUtils;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录页面。
 */
public class LoginActivity extends BaseActivity {
	private static final String TAG = "LoginActivity";
	
	// 对话框
	private MaterialDialog loadingDialog;
	
	// 特殊控件
	@InjectView(R.id.et_mobile)
	EditText mEditTextMobile;
	@InjectView(R.id.edit_text_password)
	EditText mEditTextPassword;
	@InjectView(R.id.text_find_password)
	TextView mTextViewFindPwd;
	@InjectView(R.id.btn_login)
	Button mBtnLogin;

	@InjectView(R.id.underline_mobile)
	View mSepLineMobile;
	@InjectView(R.id.underline_password)
	View mSepLinePwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initView must run first: it sets the content view and binds the fields that bindEvent
		// dereferences.
		initView();

		bindEvent();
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

	private void initView() {
		setContentView(R.layout.activity_login);
		ButterKnife.inject(this);
	}

	private void bindEvent() {
		mEditTextMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The underline's activated state mirrors the field's focus.
				if (hasFocus) {
					mSepLineMobile.setActivated(true);
				} else {
					mSepLineMobile.setActivated(false);

				}
			}
		});

		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String mobile = mEditTextMobile.getText().toString();
				String password = mEditTextPassword.getText().toString();

				// One watcher serves both fields. It reads both EditTexts rather than s, so an
				// edit to either one sees the full pair.
				if (StringUtils.isNotBlank(mobile)
						&& StringUtils.isNotBlank(password)) {
					mBtnLogin.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		mEditTextMobile.addTextChangedListener(watcher);
		mEditTextPassword.addTextChangedListener(watcher);

		mEditTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mSepLinePwd.setActivated(true);
				} else {
					mSepLinePwd.setActivated(false);

				}
			}
		});

		mTextViewFindPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						FindPasswordActivity.class);
				// for_result is set to false because this launch uses startActivity and expects no
				// result back.
				intent.putExtra("for_result", false);
				startActivity(intent);
			}
		});

		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: blank mobile, mobile length
				// other than 11, blank password, password shorter than 6. For example, a 10-digit
				// mobile gets the format error before the password is examined.
				final String mobile = mEditTextMobile.getText().toString();
				final String password = mEditTextPassword.getText().toString();
				
				// 客户端验证
				if (StringUtils.isBlank(mobile)) {
					UiNoticeUtils.notifyErrorInfo(LoginActivity.this, getResources()
							.getString(R.string.error_mobile_empty));
				} else if (mobile.length() != 11) {
					UiNoticeUtils.notifyErrorInfo(LoginActivity.this, getResources()
							.getString(R.string.error_mobile_format));
				} else if (StringUtils.isBlank(password)) {
					UiNoticeUtils.notifyErrorInfo(LoginActivity.this, getResources()
							.getString(R.string.error_password_empty));
				} else if (password.length() < 6) {
					UiNoticeUtils.notifyErrorInfo(LoginActivity.this, getResources()
							.getString(R.string.error_password_too_short));
				} else {
					// 执行登录
					new AsyncTask<String, Integer, UserInfo>() {
						// userInfo, code and error are written in doInBackground and read in
						// onPostExecute. Code 200 marks success; otherwise code and error come
						// from the caught JSClientException.
						private UserInfo userInfo;
						private int code;
						private String error;
						
						/**
						 * 显示加载对话框。
						 */
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							// The dialog goes into the activity field so that onPostExecute can
							// cancel it.
							loadingDialog = UiNoticeUtils.notifyLoading(LoginActivity.this,getString(R.string.loading_request),false);
						}
						
						@Override
						protected UserInfo doInBackground(String... params) {
							try {
								userInfo = UserService
										.getInstance(LoginActivity.this).login(
												mobile, password);
								code = 200;
								
								return userInfo;
							} catch (JSClientException e) {
								error = e.getError();
								code  = e.getCode();
								Log.e(TAG, e.getError(), e);
							}
							// Null is returned on failure; onPostExecute branches on code, not on
							// this value.
							return null;
						}
						
						@Override
						protected void onPostExecute(UserInfo userInfo) {
							UiNoticeUtils.cancelLoading(loadingDialog);
							
							if (code == 200) {
								// Interest selection opens only when the per-user preferences file
								// lacks the interest-selected key and the returned user has no
								// interest. The file name is the prefix plus the user id, so user
								// 42 checks sp_file_name_user_action_data_id_42.
								if (!SPUtils
										.contains(
												LoginActivity.this,
												"sp_file_name_user_action_data_id_"
														+ userInfo.getUserId(),
												"sp_key_interest_selected")
										&& userInfo.getInterest() == null) // 没有填写兴趣页面，则跳转到兴趣页面！

								{
									Intent intent = new Intent(
											LoginActivity.this,
											SelectInterestActivity.class);
									
									startActivity(intent);
								}
								// finish runs whether or not interest selection opened, so a
								// successful login always leaves this screen.
								finish();
							} else {
								UiNoticeUtils.notifyErrorInfo(LoginActivity.this, error);
							}
						}
						
						
					}.execute();
				}
			}
		});

		// 延时弹出一个键盘
		mEditTextMobile.postDelayed(new Runnable() {

			@Override
			public void run() {
				mEditTextMobile.setFocusable(true);
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard state, so this shows the keyboard only if it
				// is hidden when the 400 ms delay ends.
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}, 400);
	}

	@OnClick(R.id.tv_do_not_have_account)
	public void onDoNotHaveAccountClick() {
		// Finishing after opening registration means pressing back there does not return to this
		// login screen.
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
		finish();
	}
}
