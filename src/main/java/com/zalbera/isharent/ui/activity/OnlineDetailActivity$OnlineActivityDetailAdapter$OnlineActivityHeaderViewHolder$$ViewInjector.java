/*
 * Binds the four views of the header row (image, title, description, item count) from the row's
 * view into the holder's fields. reset nulls them.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class OnlineDetailActivity$OnlineActivityDetailAdapter$OnlineActivityHeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OnlineDetailActivity.OnlineActivityDetailAdapter.OnlineActivityHeaderViewHolder target, Object source) {
    View view;
    // Each lookup is required, so the header layout must contain all four ids or inject fails at
    // this step.
    view = finder.findRequiredView(source, R.id.img_online_activity_detail_header_image, "field 'mHeaderImage'");
    target.mHeaderImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_online_activity_detail_title, "field 'mTitleTextView'");
    target.mTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_online_activity_detail_description, "field 'mDescriptionTextView'");
    target.mDescriptionTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_online_activity_detail_item_count, "field 'mItemCountTextView'");
    target.mItemCountTextView = (TextView) view;
  }

  /**
   * Only the holder's references are dropped; the views stay attached to the row's layout.
   */
  public static void reset(OnlineDetailActivity.OnlineActivityDetailAdapter.OnlineActivityHeaderViewHolder target) {
    target.mHeaderImage = null;
    target.mTitleTextView = null;
    target.mDescriptionTextView = null;
    target.mItemCountTextView = null;
  }
}
