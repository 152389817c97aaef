/*
 * Binds the footer row: inject stores the required loading and nothing views from the source as
 * plain Views, with no cast, and reset nulls both.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ItemIntroduceFragment$ItemIntroduceAdapter$FooterViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.fragment.ItemIntroduceFragment.ItemIntroduceAdapter.FooterViewHolder target, Object source)
  {
    View view;
    // The adapter only toggles the visibility of these two views, so a plain View is enough for
    // each.
    view = finder.findRequiredView(source, R.id.layout_in_loading, "field 'mLoadingView'");
    target.mLoadingView = view;
    view = finder.findRequiredView(source, R.id.layout_nothing, "field 'mNothingView'");
    target.mNothingView = view;
  }

  public static void reset(com.zalbera.isharent.ui.fragment.ItemIntroduceFragment.ItemIntroduceAdapter.FooterViewHolder target)
  {
    target.mLoadingView = null;
    target.mNothingView = null;
  }
}
