/*
 * Binds NoticeActivity's swipe-refresh container, notice list and loading image from the layout
 * into its fields. Reset sets them back to null. Both methods first run BaseActivity's binder on
 * the same target.
 */
package com.zalbera.isharent.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class NoticeActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, NoticeActivity target, Object source)
  {
    // The base binder runs first, so the fields inherited from BaseActivity are filled as well.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    target.mSwipeRefreshLayout = ((SwipeRefreshLayout)finder.findRequiredView(source, R.id.srl_notice_list, "field 'mSwipeRefreshLayout'"));
    target.mRecyclerView = ((RecyclerView)finder.findRequiredView(source, R.id.rv_notice_list, "field 'mRecyclerView'"));
    target.mLoadingAnimView = ((ImageView)finder.findRequiredView(source, R.id.iv_content_loading, "field 'mLoadingAnimView'"));
  }

  public static void reset(NoticeActivity target)
  {
    // Reset mirrors inject: the base fields are cleared first, then this class's own.
    BaseActivity$$ViewInjector.reset(target);
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mLoadingAnimView = null;
  }
}
