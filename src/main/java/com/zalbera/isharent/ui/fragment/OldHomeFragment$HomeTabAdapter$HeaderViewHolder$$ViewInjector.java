/*
 * Finds the header row's banner ViewPager and its two clickable containers in the given source and
 * assigns them to a HeaderViewHolder, and reset sets the same three fields to null. Each lookup
 * uses findRequiredView, so the header layout must contain all three ids.
 */
package com.zalbera.isharent.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class OldHomeFragment$HomeTabAdapter$HeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OldHomeFragment.HomeTabAdapter.HeaderViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_home_tab_banner, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.sc_activity_container, "field 'mViewPreviousScView'");
    target.mViewPreviousScView = view;
    view = finder.findRequiredView(source, R.id.nearby_owner_container, "field 'mNearByOwnerView'");
    target.mNearByOwnerView = view;
  }

  public static void reset(OldHomeFragment.HomeTabAdapter.HeaderViewHolder target) {
    target.mViewPager = null;
    target.mViewPreviousScView = null;
    target.mNearByOwnerView = null;
  }
}
