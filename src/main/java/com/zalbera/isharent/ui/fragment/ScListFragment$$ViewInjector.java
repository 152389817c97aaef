/*
 * Copies the swipe-refresh layout, list and loading image of ScListFragment out of an inflated
 * view into its fields, and reset sets those fields back to null.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ScListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.fragment.ScListFragment target, Object source) {
    View view;
    // findRequiredView uses the description string in its error when the id is absent. The cast
    // after it throws if the layout holds a different view type under that id.
    view = finder.findRequiredView(source, R.id.srl_sc_list, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.rv_sc_list, "field 'mRecyclerView'");
    target.mRecyclerView = (android.support.v7.widget.RecyclerView) view;
    view = finder.findRequiredView(source, R.id.iv_content_loading, "field 'mLoadingAnimView'");
    target.mLoadingAnimView = (android.widget.ImageView) view;
  }

  public static void reset(com.zalbera.isharent.ui.fragment.ScListFragment target) {
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mLoadingAnimView = null;
  }
}
