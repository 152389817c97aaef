/*
 * Copies NearbyOwnerActivity's layout views into its fields, after the base activity's own views,
 * and clears them again in reset. inject needs the content view to exist already, because each
 * lookup is required. reset nulls the same four fields.
 */
package com.zalbera.isharent.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

// Generated code from Butter Knife. Do not modify!
public class NearbyOwnerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NearbyOwnerActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.srl_nearby_owner_list, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.rv_nearby_owner_list, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.iv_content_loading, "field 'mLoadingAnimView'");
    target.mLoadingAnimView = (ImageView) view;
    // The location error view is both stored and wired to onLocationErrorClick, so tapping it
    // retries the location request with the loading animation forced on.
    view = finder.findRequiredView(source, R.id.layout_error_get_location, "field 'mLocationErrorView' and method 'onLocationErrorClick'");
    target.mLocationErrorView = view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(
          View p0) {
        target.onLocationErrorClick();
      }
    });
  }

  public static void reset(NearbyOwnerActivity target) {
    // Base-class fields are cleared first, in the same order inject binds them.
    BaseActivity$$ViewInjector.reset(target);

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mLoadingAnimView = null;
    target.mLocationErrorView = null;
  }
}
