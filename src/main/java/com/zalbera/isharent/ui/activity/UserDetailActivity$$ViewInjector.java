/*
 * Binds the tab strip and pager of UserDetailActivity to its fields and clears them again. inject
 * binds BaseActivity's fields first, then looks up each required id in source and casts it. reset
 * clears the base fields, then nulls both fields set here.
 */
package com.zalbera.isharent.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.PagerSlidingTabStrip;

public class UserDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.activity.UserDetailActivity target, Object source) {
    // Base bindings run first, so the subclass fields are set only if every base lookup succeeds.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.pager_sliding_tab_user_detail, "field 'mPagerSlidingTabStrip'");
    target.mPagerSlidingTabStrip = (PagerSlidingTabStrip) view;
    view = finder.findRequiredView(source, R.id.vp_user_detail, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
  }

  public static void reset(com.zalbera.isharent.ui.activity.UserDetailActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mPagerSlidingTabStrip = null;
    target.mViewPager = null;
  }
}
