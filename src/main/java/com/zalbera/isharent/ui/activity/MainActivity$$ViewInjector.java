/*
 * Binds MainActivity's views once its layout is set. inject looks up four required views by id in
 * the source and assigns them, cast, to the activity's fields. It then makes clicks on the two
 * publish actions call publishItemClicked and publishRequestClicked on the activity. The text
 * passed to findRequiredView names the field or method, and ButterKnife reports it when the id is
 * absent. reset nulls only the four view fields and leaves the click listeners on the views.
 */
package com.zalbera.isharent.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.MainNavBar;
import com.zalbera.isharent.ui.widget.floatingactionbutton.FloatingActionsMenu;

public class MainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.activity.MainActivity target, Object source) {
    View view;
    // Each lookup goes through the Finder, so the same code serves any source the Finder can
    // search.
    view = finder.findRequiredView(source, R.id.nav_main_title, "field 'mMainNavBar'");
    target.mMainNavBar = (MainNavBar) view;
    view = finder.findRequiredView(source, R.id.vp_dashboard, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.actions_menu, "field 'mFloatingActionsMenu'");
    target.mFloatingActionsMenu = (FloatingActionsMenu) view;
    view = finder.findRequiredView(source, R.id.fab_mask, "field 'mFABMask'");
    target.mFABMask = view;
    view = finder.findRequiredView(source, R.id.action_pub_item, "method 'publishItemClicked'");
    // The listener captures the final target, so each click calls the activity that was injected.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.publishItemClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.action_pub_need, "method 'publishRequestClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.publishRequestClicked();
        }
      });
  }

  public static void reset(com.zalbera.isharent.ui.activity.MainActivity target) {
    target.mMainNavBar = null;
    target.mViewPager = null;
    target.mFloatingActionsMenu = null;
    target.mFABMask = null;
  }
}
