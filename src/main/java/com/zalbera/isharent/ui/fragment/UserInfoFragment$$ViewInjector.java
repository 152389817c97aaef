/*
 * Binds the fragment's three layout views to its fields and clears them again: inject finds each
 * view by id in source as a required view, naming the field for the failure message, and casts it;
 * reset sets the same fields back to null.
 */
package com.zalbera.isharent.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class UserInfoFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, UserInfoFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.srl_user_info, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.rv_user_info, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.iv_content_loading, "field 'mLoadingAnimView'");
    target.mLoadingAnimView = (ImageView) view;
  }

  public static void reset(UserInfoFragment target) {
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mLoadingAnimView = null;
  }
}
