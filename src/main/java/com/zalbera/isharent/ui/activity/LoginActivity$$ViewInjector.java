/*
 * Binds LoginActivity's two inputs, the find-password link, the login button and the two underline
 * views by id, after the BaseActivity binding. It also hooks clicks on the no-account text to
 * onDoNotHaveAccountClick. reset clears the same six fields after resetting the base ones, and
 * leaves the click listener on its view.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class LoginActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LoginActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.et_mobile, "field 'mEditTextMobile'");
    target.mEditTextMobile = (EditText) view;
    view = finder.findRequiredView(source, R.id.edit_text_password, "field 'mEditTextPassword'");
    target.mEditTextPassword = (EditText) view;
    view = finder.findRequiredView(source, R.id.text_find_password, "field 'mTextViewFindPwd'");
    target.mTextViewFindPwd = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin'");
    target.mBtnLogin = (Button) view;
    view = finder.findRequiredView(source, R.id.underline_mobile, "field 'mSepLineMobile'");
    // The underlines are stored as plain View with no cast, matching their field type, so any view
    // class in the layout fits.
    target.mSepLineMobile = view;
    view = finder.findRequiredView(source, R.id.underline_password, "field 'mSepLinePwd'");
    target.mSepLinePwd = view;
    // This lookup only attaches the listener; no field keeps the view.
    view = finder.findRequiredView(source, R.id.tv_do_not_have_account, "method 'onDoNotHaveAccountClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onDoNotHaveAccountClick();
        }
      });
  }

  public static void reset(LoginActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mEditTextMobile = null;
    target.mEditTextPassword = null;
    target.mTextViewFindPwd = null;
    target.mBtnLogin = null;
    target.mSepLineMobile = null;
    target.mSepLinePwd = null;
  }
}
