/*
 * Finds the nearby-owner grid in a feed header row and stores it in the holder's mGvNearbyOwner
 * field; reset sets that field back to null. The holder's constructor calls inject with its item
 * view.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class FeedFragment$FeedFragmentAdapter$HeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.fragment.FeedFragment.FeedFragmentAdapter.HeaderViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gv_nearby_owner, "field 'mGvNearbyOwner'");
    target.mGvNearbyOwner = (GridView) view;
  }

  public static void reset(com.zalbera.isharent.ui.fragment.FeedFragment.FeedFragmentAdapter.HeaderViewHolder target) {
    target.mGvNearbyOwner = null;
  }
}
