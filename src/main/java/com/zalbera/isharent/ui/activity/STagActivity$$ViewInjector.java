/*
 * Binds the standard-tag screen's header, list, refresh and loading views to its fields with
 * ButterKnife, and routes clicks on the add button to onAddBtnClick. inject runs the BaseActivity
 * binding first, then does each required lookup by id and casts the view to the field's type.
 * reset undoes the BaseActivity part and nulls the eight view fields; the click listener stays
 * attached to the button.
 */
package com.zalbera.isharent.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class STagActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.activity.STagActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // Each lookup fails if the id is missing from the source, and the quoted text names the field
    // in that failure.
    view = finder.findRequiredView(source, R.id.img_stag_cover, "field 'mHeaderImageView'");
    target.mHeaderImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_stag_name, "field 'mTextStagName'");
    target.mTextStagName = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_stag_desc, "field 'mTextStagDesc'");
    target.mTextStagDesc = (TextView) view;
    view = finder.findRequiredView(source, R.id.recyclerview_items, "field 'mRecyclerViewItems'");
    target.mRecyclerViewItems = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.layout_stag_header_container, "field 'mHeaderContainer'");
    target.mHeaderContainer = view;
    view = finder.findRequiredView(source, R.id.img_gray_mask, "field 'mGrayMask'");
    target.mGrayMask = view;
    view = finder.findRequiredView(source, R.id.iv_content_loading, "field 'mLoadingAnimView'");
    target.mLoadingAnimView = (ImageView) view;
    // The add button is looked up only to attach a listener, so no field holds it and reset has
    // nothing to clear for it. The listener calls onAddBtnClick on the target captured here.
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

  public static void reset(com.zalbera.isharent.ui.activity.STagActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mHeaderImageView = null;
    target.mTextStagName = null;
    target.mTextStagDesc = null;
    target.mRecyclerViewItems = null;
    target.mSwipeRefreshLayout = null;
    target.mHeaderContainer = null;
    target.mGrayMask = null;
    target.mLoadingAnimView = null;
  }
}
