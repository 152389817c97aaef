/*
 * Fills the address fragment's swipe-refresh layout, list and loading image fields by looking each
 * view up by id in the given source. It also attaches a click listener to the add button that
 * calls the fragment's onAddBtnClick, and reset nulls the three view fields.
 */
package com.zalbera.isharent.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class MyAddressFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.fragment.MyAddressFragment target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the source, and the quoted text names the
    // member it was looking for.
    view = finder.findRequiredView(source, R.id.srl_my_address_list, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.rv_my_address_list, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.iv_content_loading, "field 'mLoadingAnimView'");
    target.mLoadingAnimView = (ImageView) view;
    // The add button view is not kept in a field; only its listener holds a reference to the
    // target.
    view = finder.findRequiredView(source, R.id.fab_add, "method 'onAddBtnClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
            android.view.View p0
        ) {
          target.onAddBtnClick();
        }
      });
  }

  /**
   * Only the three fields are cleared; the click listener set in inject stays on the button.
   */
  public static void reset(com.zalbera.isharent.ui.fragment.MyAddressFragment target) {
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mLoadingAnimView = null;
  }
}
