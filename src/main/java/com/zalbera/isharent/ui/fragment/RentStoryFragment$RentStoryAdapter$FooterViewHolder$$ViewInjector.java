/*
 * Binds the loading and nothing-more panels of the list footer into FooterViewHolder, and clears
 * both fields to null on reset.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class RentStoryFragment$RentStoryAdapter$FooterViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RentStoryFragment.RentStoryAdapter.FooterViewHolder target, Object source) {
    View view;
    // Both ids must exist in the footer layout, since findRequiredView fails when a view is
    // missing.
    view = finder.findRequiredView(source, R.id.layout_in_loading, "field 'mLoadingView'");
    target.mLoadingView = view;
    view = finder.findRequiredView(source, R.id.layout_nothing, "field 'mNothingView'");
    target.mNothingView = view;
  }

  public static void reset(RentStoryFragment.RentStoryAdapter.FooterViewHolder target) {
    target.mLoadingView = null;
    target.mNothingView = null;
  }
}
