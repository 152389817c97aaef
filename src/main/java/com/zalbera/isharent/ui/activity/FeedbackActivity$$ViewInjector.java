/*
 * Binds the two feedback text fields of FeedbackActivity from the given source, after the base
 * activity's views, and clears them again on reset.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class FeedbackActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FeedbackActivity target, Object source) {
    // Base bindings run first, so inherited fields are set before this class's own.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.edit_feedback_content, "field 'mEditContent'");
    target.mEditContent = (EditText) view;
    view = finder.findRequiredView(source, R.id.edit_feedback_contact, "field 'mEditContact'");
    target.mEditContact = (EditText) view;
  }

  public static void reset(FeedbackActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mEditContent = null;
    target.mEditContact = null;
  }
}
