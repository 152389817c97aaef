/*
 * Binds the registration screen's views into a RegisterActivity and routes their click and check
 * events to its handler methods. inject first lets the base activity's binder fill its own fields.
 * It then looks up each required view by id in source through the finder, casts it to the field's
 * type, stores it, and attaches a listener wherever a handler method is named. reset clears the
 * same fields in the same base-first order.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class RegisterActivity$$ViewInjector {

  /**
   * target is final because the anonymous listeners capture it. findRequiredView fails when the id
   * is absent from source, and the quoted description names the field or method in that failure.
   */
  public static void inject(ButterKnife.Finder finder, final RegisterActivity target, Object source) {

    // Superclass fields are bound before this class's own, the same order reset uses.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;

    view = (View)finder.findRequiredView(source, R.id.edit_register_mobile, "field 'mMobileEditText'");
    target.mMobileEditText = (EditText) view;

    view = (View)finder.findRequiredView(source, R.id.edit_register_check_code, "field 'mCheckCodeEditText'");
    target.mCheckCodeEditText = (EditText) view;

    view = (View)finder.findRequiredView(source, R.id.text_register_get_check_code, "field 'mGetCheckCodeTextView' and method 'onGetCheckCodeClick'");
    target.mGetCheckCodeTextView = (TextView) view;
    // The clicked view passed to onClick is ignored; only the handler on target is called.
    view.setOnClickListener(
      new View.OnClickListener() {

        public void onClick(
       View view
      ) {
          target.onGetCheckCodeClick();

        }
      }
    );

    view = (View)finder.findRequiredView(source, R.id.img_register_mobile_underline, "field 'mMobileUnderLineView'");
    target.mMobileUnderLineView = (View) view;

    view = (View)finder.findRequiredView(source, R.id.img_register_check_code_underline, "field 'mCheckCodeUnderLineView'");
    target.mCheckCodeUnderLineView = (View) view;

    view = (View)finder.findRequiredView(source, R.id.text_audio_check, "field 'mAudioCheckTextView'");
    target.mAudioCheckTextView = (TextView) view;

    view = (View)finder.findRequiredView(source, R.id.check_box_register_agreement, "field 'mAgreementCheckBox' and method 'onAgreementCheckedChanged'");
    // The checked-change listener is installed through CompoundButton, and only the new checked
    // state is forwarded.
    target.mAgreementCheckBox = (CheckBox) view;
    ((CompoundButton)view)
        .setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(
          CompoundButton buttonView,
          boolean isChecked
            ) {
              target.onAgreementCheckedChanged(isChecked);

            }
          }
        );

    view = (View)finder.findRequiredView(source, R.id.text_register_agreement, "field 'mAgreementTextView'");
    target.mAgreementTextView = (TextView) view;

    view = (View)finder.findRequiredView(source, R.id.btn_register, "field 'mRegisterButton' and method 'onRegisterClick'");
    target.mRegisterButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {

        public void onClick(
       View view
      ) {
          target.onRegisterClick();

        }
      }
    );

    // This view is not kept in a field, so reset has nothing to clear for it; only its click
    // listener is installed.
    view = (View)finder.findRequiredView(source, R.id.text_register_already_have_account, "method 'onHaveAccountClick'");
    view.setOnClickListener(
      new View.OnClickListener() {

        public void onClick(
       View view
      ) {
          target.onHaveAccountClick();

        }
      }
    );

  }

  /**
   * Only fields are nulled here; the listeners set by inject stay on their views and still
   * reference target.
   */
  public static void reset(RegisterActivity target) {

    BaseActivity$$ViewInjector.reset(target);

    target.mMobileEditText = null;
    target.mCheckCodeEditText = null;
    target.mGetCheckCodeTextView = null;
    target.mMobileUnderLineView = null;
    target.mCheckCodeUnderLineView = null;
    target.mAudioCheckTextView = null;
    target.mAgreementCheckBox = null;
    target.mAgreementTextView = null;
    target.mRegisterButton = null;
  }
}
