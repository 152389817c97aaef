/*
 * Binds the footer row's loading view and nothing view for a FooterViewHolder, and reset clears
 * both. The adapter hides both views and then shows one of them, so the footer layout must contain
 * both ids.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class AvailableFragment$AvailableAdapter$FooterViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, AvailableFragment.AvailableAdapter.FooterViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_in_loading, "field 'mLoadingView'");
    target.mLoadingView = view;
    view = finder.findRequiredView(source, R.id.layout_nothing, "field 'mNothingView'");
    target.mNothingView = view;
  }

  public static void reset(AvailableFragment.AvailableAdapter.FooterViewHolder target) {
    target.mLoadingView = null;
    target.mNothingView = null;
  }
}
