/*
 * Binds UserReceivedCommentActivity's views to its fields and clears them again. inject first runs
 * BaseActivity$$ViewInjector for the inherited views, then finds the swipe layout, the comment
 * list and the loading image by id in source and casts each into its field. reset clears the base
 * views and nulls the same three fields.
 */
package com.zalbera.isharent.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class UserReceivedCommentActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.activity.UserReceivedCommentActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails with the quoted field name when the layout lacks this id, so a
    // missing view shows up at inject time.
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.rv_user_received_comments, "field 'mRecyclerViewComments'");
    target.mRecyclerViewComments = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.iv_content_loading, "field 'mLoadingAnimView'");
    target.mLoadingAnimView = (ImageView) view;
  }

  public static void reset(com.zalbera.isharent.ui.activity.UserReceivedCommentActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mSwipeRefreshLayout = null;
    target.mRecyclerViewComments = null;
    target.mLoadingAnimView = null;
  }
}
