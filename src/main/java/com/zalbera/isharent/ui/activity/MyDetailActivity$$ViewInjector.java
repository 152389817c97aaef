/*
 * Binds MyDetailActivity's views. inject first runs the BaseActivity binder for the inherited
 * fields, then finds the tab strip and the pager by id and assigns them. reset clears the base
 * fields first and then these two, mirroring the order in inject.
 */
package com.zalbera.isharent.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.PagerSlidingTabStrip;

public class MyDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.activity.MyDetailActivity target, Object source) {
    com.zalbera.isharent.ui.activity.BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.pager_sliding_tab_my_detail, "field 'mPagerSlidingTabStrip'");
    target.mPagerSlidingTabStrip = (PagerSlidingTabStrip) view;
    view = finder.findRequiredView(source, R.id.vp_my_detail, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
  }

  public static void reset(com.zalbera.isharent.ui.activity.MyDetailActivity target) {
    com.zalbera.isharent.ui.activity.BaseActivity$$ViewInjector.reset(target);
    target.mPagerSlidingTabStrip = null;
    target.mViewPager = null;
  }
}
