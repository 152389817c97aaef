/*
 * Fills the seven view fields of an AvailableViewHolder from one inflated row, and clears them
 * again. inject looks up each id in source through the finder and casts the result to the field's
 * type. The quoted description names the field for the finder's error message when a required view
 * is absent. The basic container is kept as a plain View, since the adapter only attaches a click
 * listener to it. reset nulls the same seven fields, so it has to be kept in step with inject
 * whenever a bound view is added or removed.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.SelectableRoundedImageView;
import com.makeramen.RoundedImageView;

public class AvailableFragment$AvailableAdapter$AvailableViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, AvailableFragment.AvailableAdapter.AvailableViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_available_item_user_avatar, "field 'mUserAvatarImageView'");
    target.mUserAvatarImageView = (RoundedImageView) view;
    view = finder.findRequiredView(source, R.id.text_available_item_user_nickname, "field 'mUserNickNameTextView'");
    target.mUserNickNameTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_available_item_date, "field 'mDateTextView'");
    target.mDateTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.available_item_basic_container, "field 'mItemBasicContainerView'");
    target.mItemBasicContainerView = view;
    view = finder.findRequiredView(source, R.id.img_available_item_image_cover, "field 'mImageCoverImageView'");
    target.mImageCoverImageView = (SelectableRoundedImageView) view;
    view = finder.findRequiredView(source, R.id.text_available_item_title, "field 'mTitleTextView'");
    target.mTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_available_item_deposit_value, "field 'mDepositValueTextView'");
    target.mDepositValueTextView = (TextView) view;
  }

  /**
   * Clears exactly the fields that inject assigns, so the holder no longer keeps references to the
   * row's views.
   */
  public static void reset(AvailableFragment.AvailableAdapter.AvailableViewHolder target) {
    target.mUserAvatarImageView = null;
    target.mUserNickNameTextView = null;
    target.mDateTextView = null;
    target.mItemBasicContainerView = null;
    target.mImageCoverImageView = null;
    target.mTitleTextView = null;
    target.mDepositValueTextView = null;
  }
}
