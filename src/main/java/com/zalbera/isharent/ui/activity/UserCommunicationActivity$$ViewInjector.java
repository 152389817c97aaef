/*
 * Binds the three views UserCommunicationActivity needs to its fields, and clears them again.
 * inject first lets BaseActivity's injector bind the inherited fields, then finds each id in
 * source and casts it to the field's type. reset mirrors that order: it clears the base fields
 * first, then nulls the three fields set here.
 */
package com.zalbera.isharent.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.PagerSlidingTabStrip;

public class UserCommunicationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.activity.UserCommunicationActivity target, Object source) {
    // Base fields are bound before this class's own fields, so a view missing from the layout
    // fails on the first required lookup that cannot find it.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.root_user_communication, "field 'mRootView'");
    target.mRootView = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.pi_chat_and_order, "field 'mPagerSlidingTabStrip'");
    target.mPagerSlidingTabStrip = (PagerSlidingTabStrip) view;
    view = finder.findRequiredView(source, R.id.vp_chat_and_order, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
  }

  /**
   * Call reset only after inject; afterwards every field set here is null until inject runs again.
   */
  public static void reset(com.zalbera.isharent.ui.activity.UserCommunicationActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mRootView = null;
    target.mPagerSlidingTabStrip = null;
    target.mViewPager = null;
  }
}
