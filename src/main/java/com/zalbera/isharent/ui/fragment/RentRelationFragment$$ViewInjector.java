/*
 * Binds the three views of RentRelationFragment from a source by resource id, casting each to the
 * field's type, and reset clears those fields again. inject must run before the fragment uses the
 * fields.
 */
package com.zalbera.isharent.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class RentRelationFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RentRelationFragment target, Object source) {
    View view;
    // Each lookup passes a field description that ButterKnife uses in its error when the id is
    // missing.
    view = finder.findRequiredView(source, R.id.srl_rent_relation, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.rv_rent_relation, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.iv_content_loading, "field 'mLoadingAnimView'");
    target.mLoadingAnimView = (ImageView) view;
  }

  /**
   * Nulls exactly the three fields inject sets, so the fragment stops holding its views.
   */
  public static void reset(RentRelationFragment target) {
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mLoadingAnimView = null;
  }
}
