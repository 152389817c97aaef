/*
 * Binds the reset-password screen's views to its fields with ButterKnife and clears them again.
 * inject first runs the BaseActivity binding. It then looks up each required view by id in the
 * source and casts it to the field's type. reset runs the BaseActivity reset and sets the same
 * five fields back to null.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ResetPasswordActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.activity.ResetPasswordActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails when the id is absent from the source, so a layout lacking any of
    // these five ids stops injection; the quoted text names the field in that failure.
    view = finder.findRequiredView(source, R.id.edit_text_confirm_password, "field 'mEditTextConfirmPassword'");
    target.mEditTextConfirmPassword = (EditText) view;
    view = finder.findRequiredView(source, R.id.edit_text_password, "field 'mEditTextPassword'");
    target.mEditTextPassword = (EditText) view;
    view = finder.findRequiredView(source, R.id.btn_finish, "field 'mBtnFinish'");
    target.mBtnFinish = (Button) view;
    view = finder.findRequiredView(source, R.id.underline_password, "field 'mSepLinePwd'");
    target.mSepLinePwd = view;
    view = finder.findRequiredView(source, R.id.seperate_line_conf_pwd, "field 'mSepLineConfirmPwd'");
    target.mSepLineConfirmPwd = view;
  }

  public static void reset(com.zalbera.isharent.ui.activity.ResetPasswordActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mEditTextConfirmPassword = null;
    target.mEditTextPassword = null;
    target.mBtnFinish = null;
    target.mSepLinePwd = null;
    target.mSepLineConfirmPwd = null;
  }
}
