/*
 * Binds a footer row's loading view and nothing-more view from the inflated footer layout into a
 * FooterViewHolder, and nulls both on reset. The adapter makes one of the two visible on each
 * bind.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

// Generated code from Butter Knife. Do not modify!
public class NearbyOwnerActivity$NearbyOwnerAdapter$FooterViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NearbyOwnerActivity.NearbyOwnerAdapter.FooterViewHolder target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.layout_in_loading, "field 'mLoadingView'");
    target.mLoadingView = view;
    view = finder.findRequiredView(source, R.id.layout_nothing, "field 'mNothingView'");
    target.mNothingView = view;
  }

  public static void reset(NearbyOwnerActivity.NearbyOwnerAdapter.FooterViewHolder target) {

    target.mLoadingView = null;
    target.mNothingView = null;
  }
}
