/*
 * Binds the confirm-image screen's views onto the activity's fields and later clears them. inject
 * looks up each view by id in the given source and casts it where the field type needs it. A
 * lookup fails with the quoted field name if the view is absent. reset nulls the same five fields
 * so the activity stops referencing them.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

import uk.co.senab.photoview.PhotoView;

public class ConfirmImageActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ConfirmImageActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'mBtnBack'");
    target.mBtnBack = view;
    view = finder.findRequiredView(source, R.id.image_for_confirm, "field 'mImageToConfirm'");
    target.mImageToConfirm = (PhotoView) view;
    view = finder.findRequiredView(source, R.id.action_send, "field 'mActionSend'");
    target.mActionSend = view;
    view = finder.findRequiredView(source, R.id.layout_confirm_image_action_bar, "field 'mActionBar'");
    target.mActionBar = view;
    view = finder.findRequiredView(source, R.id.progress_compassing, "field 'mProgressBar'");
    target.mProgressBar = (ProgressBar) view;
  }

  public static void reset(ConfirmImageActivity target) {
    target.mBtnBack = null;
    target.mImageToConfirm = null;
    target.mActionSend = null;
    target.mActionBar = null;
    target.mProgressBar = null;
  }
}
