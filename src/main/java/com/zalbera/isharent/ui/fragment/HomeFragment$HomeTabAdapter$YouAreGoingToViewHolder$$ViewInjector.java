/*
 * Binds the tag grid, the more control and the view-more text of the tag row into its holder, and
 * reset sets all three back to null. Each lookup searches only the row's own view, so btn_more
 * here resolves within this row's layout.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.JSGridView;

public class HomeFragment$HomeTabAdapter$YouAreGoingToViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HomeFragment.HomeTabAdapter.YouAreGoingToViewHolder target, Object source) {
    View view;
    // The grid is cast to JSGridView, so the layout must declare that widget under this id.
    view = finder.findRequiredView(source, R.id.gv_you_are_going_to, "field 'mGvYouAreGoingTo'");
    target.mGvYouAreGoingTo = (JSGridView) view;
    view = finder.findRequiredView(source, R.id.btn_more, "field 'mBtnMore'");
    target.mBtnMore = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_view_more, "field 'mTvViewMore'");
    target.mTvViewMore = (TextView) view;
  }

  public static void reset(HomeFragment.HomeTabAdapter.YouAreGoingToViewHolder target) {
    target.mGvYouAreGoingTo = null;
    target.mBtnMore = null;
    target.mTvViewMore = null;
  }
}
