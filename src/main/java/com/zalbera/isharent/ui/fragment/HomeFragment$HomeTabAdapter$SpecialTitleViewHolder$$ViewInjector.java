/*
 * Binds the special-title row's title label and its more control from the source into the holder,
 * and reset nulls both. The btn_more id is looked up only within this row's source view, so it
 * does not clash with the same id in other rows.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class HomeFragment$HomeTabAdapter$SpecialTitleViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HomeFragment.HomeTabAdapter.SpecialTitleViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_label_special_title, "field 'mTvLabelSpecialTitle'");
    target.mTvLabelSpecialTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_more, "field 'mBtnMore'");
    target.mBtnMore = (TextView) view;
  }

  public static void reset(HomeFragment.HomeTabAdapter.SpecialTitleViewHolder target) {
    target.mTvLabelSpecialTitle = null;
    target.mBtnMore = null;
  }
}
