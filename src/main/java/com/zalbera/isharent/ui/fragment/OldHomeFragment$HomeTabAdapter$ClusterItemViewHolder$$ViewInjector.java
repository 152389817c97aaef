/*
 * Looks up a cluster row's title, row container, image container and four image views in the given
 * source and stores them on a ClusterItemViewHolder, and reset nulls the same four fields. The
 * holder's constructor calls inject and then reads the container paddings and the array length, so
 * every lookup here has to succeed before that sizing code runs.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class OldHomeFragment$HomeTabAdapter$ClusterItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OldHomeFragment.HomeTabAdapter.ClusterItemViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_cluster_item_title, "field 'mClusterTitleTextView'");
    target.mClusterTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.home_tab_cluster_item_container, "field 'mClusterItemContainerView'");
    target.mClusterItemContainerView = view;
    view = finder.findRequiredView(source, R.id.cluster_item_image_container, "field 'mClusterItemImageContainerView'");
    target.mClusterItemImageContainerView = view;
    // The array order follows ids 1 to 4, and onBindViewHolder fills slots by index, so entry i of
    // a tag's item list lands in slot i.
    target.mItemImageViews = ButterKnife.Finder.arrayOf(
        (ImageView) finder.findRequiredView(source, R.id.img_cluster_item_1, "mItemImageViews"), 
        (ImageView) finder.findRequiredView(source, R.id.img_cluster_item_2, "mItemImageViews"), 
        (ImageView) finder.findRequiredView(source, R.id.img_cluster_item_3, "mItemImageViews"), 
        (ImageView) finder.findRequiredView(source, R.id.img_cluster_item_4, "mItemImageViews")
    );
  }

  public static void reset(OldHomeFragment.HomeTabAdapter.ClusterItemViewHolder target) {
    target.mClusterTitleTextView = null;
    target.mClusterItemContainerView = null;
    target.mClusterItemImageContainerView = null;
    target.mItemImageViews = null;
  }
}
