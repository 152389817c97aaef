/*
 * Sets the banner holder's view pager field from its layout id and clears it in reset.
 * ButterKnife.inject in the holder's constructor calls inject, and the lookup fails if the pager
 * is missing from the layout.
 */
package com.zalbera.isharent.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class FeedAdapter$BannerViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FeedAdapter.BannerViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_feed_banner, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
  }

  public static void reset(FeedAdapter.BannerViewHolder target) {
    target.mViewPager = null;
  }
}
