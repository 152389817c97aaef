/*
 * Connects the fragment's swipe-refresh container, list and loading image to its fields. inject
 * finds each view by resource id in source and casts it to the field's type. reset sets the same
 * three fields back to null, so the fragment no longer holds those views.
 */
package com.zalbera.isharent.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class OnlineActivityListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OnlineActivityListFragment target, Object source) {
    View view;
      // findRequiredView fails when the id is missing from source; the quoted field name only
      // labels that failure.
      view = finder.findRequiredView(source, R.id.srl_online_activity_list, "field 'mSwipeRefreshLayout'");
      target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
      view = finder.findRequiredView(source, R.id.rv_online_activity_list, "field 'mRecyclerView'");
      target.mRecyclerView = (RecyclerView) view;
      view = finder.findRequiredView(source, R.id.iv_content_loading, "field 'mLoadingAnimView'");
      target.mLoadingAnimView = (ImageView) view;
  }

  public static void reset(OnlineActivityListFragment target) {
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mLoadingAnimView = null;
  }
}
