/*
 * Wires the find-password screen's views onto FindPasswordActivity fields after the base
 * activity's bindings. It attaches click listeners that forward to the activity's
 * onGetCheckCodeClick and onNextBtnClick handlers; reset clears the same fields.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class FindPasswordActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FindPasswordActivity target, Object source) {
    // Base bindings run before the local ones.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // Each lookup passes a description naming the field, which ButterKnife uses in its error if
    // the view is missing from the layout.
    view = finder.findRequiredView(source, R.id.edit_register_mobile, "field 'mMobileEditText'");
    target.mMobileEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.edit_register_check_code, "field 'mCheckCodeEditText'");
    target.mCheckCodeEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.text_register_get_check_code, "field 'mGetCheckCodeTextView' and method 'onGetCheckCodeClick'");
    target.mGetCheckCodeTextView = (TextView) view;
    // The listener ignores the clicked view and calls the handler on the captured final target.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onGetCheckCodeClick();
        }
      });
    view = finder.findRequiredView(source, R.id.img_register_mobile_underline, "field 'mMobileUnderLineImageView'");
    // The underline fields are typed as plain View, so no cast is needed.
    target.mMobileUnderLineImageView = view;
    view = finder.findRequiredView(source, R.id.img_register_check_code_underline, "field 'mCheckCodeUnderLineImageView'");
    target.mCheckCodeUnderLineImageView = view;
    view = finder.findRequiredView(source, R.id.text_audio_check, "field 'mAudioCheckTextView'");
    target.mAudioCheckTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_btn_next_step, "field 'mNextBtnTextView' and method 'onNextBtnClick'");
    target.mNextBtnTextView = (TextView) view;
    // Same forwarding pattern as the check-code button.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onNextBtnClick();
        }
      });
  }

  public static void reset(FindPasswordActivity target) {
    // Base fields are cleared first, then this class's seven fields, in the same order as inject.
    BaseActivity$$ViewInjector.reset(target);
    target.mMobileEditText = null;
    target.mCheckCodeEditText = null;
    target.mGetCheckCodeTextView = null;
    target.mMobileUnderLineImageView = null;
    target.mCheckCodeUnderLineImageView = null;
    target.mAudioCheckTextView = null;
    target.mNextBtnTextView = null;
  }
}
