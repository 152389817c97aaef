/*
 * Connects the image and title views of one list row to an ActivityViewHolder: inject finds each
 * view by id in source and casts it, and reset clears both fields. The holder's constructor calls
 * ButterKnife.inject before it resizes mImageView, so the field is already set when it is resized.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.SelectableRoundedImageView;

public class OnlineActivityListFragment$OnlineActivityAdapter$ActivityViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OnlineActivityListFragment.OnlineActivityAdapter.ActivityViewHolder target, Object source) {
    View view;
      view = finder.findRequiredView(source, R.id.img_sc_or_activity, "field 'mImageView'");
      // The cast must match the widget class declared in the row layout for this id.
      target.mImageView = (SelectableRoundedImageView) view;
      view = finder.findRequiredView(source, R.id.text_sc_or_activity_title, "field 'mTitleTextView'");
      target.mTitleTextView = (TextView) view;
  }

  public static void reset(OnlineActivityListFragment.OnlineActivityAdapter.ActivityViewHolder target) {
    target.mImageView = null;
    target.mTitleTextView = null;
  }
}
