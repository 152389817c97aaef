/*
 * Looks up the image and title views of one list row by id and stores them in the row's holder.
 * reset sets both fields back to null.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ScListFragment$ScAdapter$ScViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.fragment.ScListFragment.ScAdapter.ScViewHolder target, Object source) {
    View view;
    // The row image is cast to the app's rounded image widget, so the layout must hold that widget
    // under this id.
    view = finder.findRequiredView(source, R.id.img_sc_or_activity, "field 'mImageView'");
    target.mImageView = (com.zalbera.isharent.ui.widget.SelectableRoundedImageView) view;
    view = finder.findRequiredView(source, R.id.text_sc_or_activity_title, "field 'mTitleTextView'");
    target.mTitleTextView = (android.widget.TextView) view;
  }

  public static void reset(com.zalbera.isharent.ui.fragment.ScListFragment.ScAdapter.ScViewHolder target) {
    target.mImageView = null;
    target.mTitleTextView = null;
  }
}
