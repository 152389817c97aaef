/*
 * Looks up the load-more text view by id in the footer's item view and stores it in the holder.
 * reset sets that field back to null.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ScListFragment$ScAdapter$LoadMoreFooterViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.fragment.ScListFragment.ScAdapter.LoadMoreFooterViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_load_more, "field 'mLoadMoreTextView'");
    target.mLoadMoreTextView = (android.widget.TextView) view;
  }

  public static void reset(com.zalbera.isharent.ui.fragment.ScListFragment.ScAdapter.LoadMoreFooterViewHolder target) {
    target.mLoadMoreTextView = null;
  }
}
