/*
 * Binds OnlineDetailActivity's views by resource id into its fields and hooks the add button's
 * click to onAddBtnClick. reset undoes the field bindings. The base class's views are bound first
 * in inject and cleared first in reset.
 */
package com.zalbera.isharent.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class OnlineDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OnlineDetailActivity target, Object source) {
    // The base activity's fields are bound first, so a lookup failing there stops injection before
    // any subclass field is set.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails when the id is absent from the layout; the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.srl_online_activity_detail, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.rv_online_activity_detail, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.view_anim, "field 'mAnimView'");
    target.mAnimView = view;
    view = finder.findRequiredView(source, R.id.view_content, "field 'mContentView'");
    target.mContentView = view;
    view = finder.findRequiredView(source, R.id.view_contents_container, "field 'mContentsContainerView'");
    target.mContentsContainerView = view;
    view = finder.findRequiredView(source, R.id.view_init_cover, "field 'mInitCoverView'");
    target.mInitCoverView = view;
    view = finder.findRequiredView(source, R.id.iv_content_loading, "field 'mLoadingAnimView'");
    target.mLoadingAnimView = (ImageView) view;
    // The button is never stored in a field, only given a listener, so reset has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.fab_add, "method 'onAddBtnClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onAddBtnClick();
        }
      });
  }

  public static void reset(OnlineDetailActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mAnimView = null;
    target.mContentView = null;
    target.mContentsContainerView = null;
    target.mInitCoverView = null;
    target.mLoadingAnimView = null;
  }
}
