/*
 * Binds the profile-editing views onto EditDataActivity's fields and wires two click listeners:
 * the avatar image calls onAvatarClick and the complete button calls onCompleteClick.
 * BaseActivity's bindings are applied first on the same target. Each lookup fails with the quoted
 * field and method names if the view is absent. reset clears the base fields and then the seven
 * fields here, but it does not remove the listeners from the views.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.makeramen.RoundedImageView;

public class EditDataActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EditDataActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.img_edit_data_avatar, "field 'mAvatarImageView' and method 'onAvatarClick'");
    target.mAvatarImageView = (RoundedImageView) view;
    // The anonymous listener captures the final target, so a click calls onAvatarClick on the
    // activity that was passed to inject.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onAvatarClick();
        }
      });
    view = finder.findRequiredView(source, R.id.edit_edit_data_nickname, "field 'mNicknameEditText'");
    target.mNicknameEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.underline_edit_data_nickname, "field 'mNicknameUnderlineView'");
    target.mNicknameUnderlineView = view;
    view = finder.findRequiredView(source, R.id.spinner_edit_data_sex, "field 'mSexSpinner'");
    target.mSexSpinner = (Spinner) view;
    view = finder.findRequiredView(source, R.id.edit_edit_data_signature, "field 'mSignatureEditText'");
    target.mSignatureEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.underline_edit_data_signature, "field 'mSignatureUnderlineView'");
    target.mSignatureUnderlineView = view;
    // The complete button is bound to mLoginButton, whose enabled state EditDataActivity ties to
    // the nickname text.
    view = finder.findRequiredView(source, R.id.btn_edit_data_complete, "field 'mLoginButton' and method 'onCompleteClick'");
    target.mLoginButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onCompleteClick();
        }
      });
  }

  public static void reset(EditDataActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mAvatarImageView = null;
    target.mNicknameEditText = null;
    target.mNicknameUnderlineView = null;
    target.mSexSpinner = null;
    target.mSignatureEditText = null;
    target.mSignatureUnderlineView = null;
    target.mLoginButton = null;
  }
}
