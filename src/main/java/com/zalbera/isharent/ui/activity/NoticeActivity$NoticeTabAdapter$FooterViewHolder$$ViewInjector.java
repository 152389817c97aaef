/*
 * Binds the footer row's loading view and empty-state view into a FooterViewHolder. Reset sets
 * both back to null.
 */
package com.zalbera.isharent.ui.activity;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class NoticeActivity$NoticeTabAdapter$FooterViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, NoticeActivity.NoticeTabAdapter.FooterViewHolder target, Object source)
  {
    // findRequiredView throws when the id is missing from the row rather than leaving the field
    // null.
    target.mLoadingView = finder.findRequiredView(source, R.id.layout_in_loading, "field 'mLoadingView'");
    target.mNothingView = finder.findRequiredView(source, R.id.layout_nothing, "field 'mNothingView'");
  }

  public static void reset(NoticeActivity.NoticeTabAdapter.FooterViewHolder target)
  {
    target.mLoadingView = null;
    target.mNothingView = null;
  }
}
