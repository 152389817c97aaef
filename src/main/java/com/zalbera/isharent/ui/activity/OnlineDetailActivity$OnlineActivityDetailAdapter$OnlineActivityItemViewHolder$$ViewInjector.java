/*
 * Binds the nine views of an item row into the holder: owner avatar, nickname, publish time and
 * description, then the item's cover, title, deposit, distance and discussion count. reset nulls
 * the same fields. Every lookup is required, so the item layout must contain all nine ids.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.SelectableRoundedImageView;

public class OnlineDetailActivity$OnlineActivityDetailAdapter$OnlineActivityItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OnlineDetailActivity.OnlineActivityDetailAdapter.OnlineActivityItemViewHolder target, Object source) {
    View view;
    // If an id is missing, the quoted field name appears in the error and the remaining fields are
    // left unset.
    view = finder.findRequiredView(source, R.id.img_online_activity_detail_item_user_avatar, "field 'mUserAvatarImageView'");
    target.mUserAvatarImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_online_activity_detail_item_user_nickname, "field 'mUserNickNameTextView'");
    target.mUserNickNameTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_online_activity_detail_item_publish_time, "field 'mPublishTimeTextView'");
    target.mPublishTimeTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_online_activity_detail_item_description, "field 'mItemDescriptionTextView'");
    target.mItemDescriptionTextView = (TextView) view;
    // Cast to SelectableRoundedImageView because the adapter's row click reads getOriginalDrawable
    // from it to build the transition bitmap.
    view = finder.findRequiredView(source, R.id.sriv_item_basic_image_cover, "field 'mItemImageCoverImageView'");
    target.mItemImageCoverImageView = (SelectableRoundedImageView) view;
    view = finder.findRequiredView(source, R.id.tv_item_basic_title, "field 'mItemTitleTextView'");
    target.mItemTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_item_basic_deposit_value, "field 'mItemDepositTextView'");
    target.mItemDepositTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_item_basic_distance_value, "field 'mItemDistanceTextView'");
    target.mItemDistanceTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_online_activity_detail_item_discussion_count, "field 'mItemDiscussionCountTextView'");
    target.mItemDiscussionCountTextView = (TextView) view;
  }

  /**
   * Clears every reference that inject set, in the same order; the views themselves are not
   * changed.
   */
  public static void reset(OnlineDetailActivity.OnlineActivityDetailAdapter.OnlineActivityItemViewHolder target) {
    target.mUserAvatarImageView = null;
    target.mUserNickNameTextView = null;
    target.mPublishTimeTextView = null;
    target.mItemDescriptionTextView = null;
    target.mItemImageCoverImageView = null;
    target.mItemTitleTextView = null;
    target.mItemDepositTextView = null;
    target.mItemDistanceTextView = null;
    target.mItemDiscussionCountTextView = null;
  }
}
