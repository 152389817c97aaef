/*
 * Stores the results list, found by id in the inflated search layout, into SearchItemFragment's
 * field, and reset sets it back to null.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class SearchItemFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.fragment.SearchItemFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview_items, "field 'mItemsRecyclerView'");
    target.mItemsRecyclerView = (android.support.v7.widget.RecyclerView) view;
  }

  public static void reset(com.zalbera.isharent.ui.fragment.SearchItemFragment target) {
    target.mItemsRecyclerView = null;
  }
}
