/*
 * Looks up the six views of one nearby-owner row and assigns them, cast to their widget types, to
 * a NearbyOwnerViewHolder; reset nulls the same fields. The holder's constructor runs this before
 * it reads the row's margins to size the gallery images. A row layout that lacks any of these ids
 * fails in findRequiredView rather than leaving a field null.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.makeramen.RoundedImageView;

// Generated code from Butter Knife. Do not modify!
public class NearbyOwnerActivity$NearbyOwnerAdapter$NearbyOwnerViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NearbyOwnerActivity.NearbyOwnerAdapter.NearbyOwnerViewHolder target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.riv_user_avatar, "field 'mRivUserAvatar'");
    target.mRivUserAvatar = (RoundedImageView) view;
    view = finder.findRequiredView(source, R.id.iv_sex, "field 'mIvSex'");
    target.mIvSex = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_nearby_owner_item_user_nickname, "field 'mUserNicknameTextView'");
    target.mUserNicknameTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_user_item_count_and_received_comment_count, "field 'mTvUserItemCountAndReceivedCommentCount'");
    target.mTvUserItemCountAndReceivedCommentCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_user_distance, "field 'mTvUserDistance'");
    target.mTvUserDistance = (TextView) view;
    // The gallery GridView gets its column count, width and adapter set again on every bind, from
    // that row's item list.
    view = finder.findRequiredView(source, R.id.gridview_nearby_owner_item_gallery, "field 'mGalleryGridView'");
    target.mGalleryGridView = (GridView) view;
  }

  public static void reset(NearbyOwnerActivity.NearbyOwnerAdapter.NearbyOwnerViewHolder target) {

    target.mRivUserAvatar = null;
    target.mIvSex = null;
    target.mUserNicknameTextView = null;
    target.mTvUserItemCountAndReceivedCommentCount = null;
    target.mTvUserDistance = null;
    target.mGalleryGridView = null;
  }
}
