/*
 * Binds the three password fields of ChangePasswordActivity, after first binding the action-bar
 * fields it inherits from BaseActivity; reset clears both in the same order.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ChangePasswordActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, ChangePasswordActivity target, Object source) {
        // Delegating to the base binder keeps the title and right-menu methods working for this
        // subclass, since they read the inherited fields.
        BaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.edit_password_now, "field 'mEditPwdNow'");
        target.mEditPwdNow = (EditText) view;
        view = finder.findRequiredView(source, R.id.edit_password_new, "field 'mEditPwdNew'");
        target.mEditPwdNew = (EditText) view;
        view = finder.findRequiredView(source, R.id.edit_password_confirm, "field 'mEditPwdConfirm'");
        target.mEditPwdConfirm = (EditText) view;
    }

    public static void reset(ChangePasswordActivity target) {
        BaseActivity$$ViewInjector.reset(target);
        target.mEditPwdNow = null;
        target.mEditPwdNew = null;
        target.mEditPwdConfirm = null;
    }
}
