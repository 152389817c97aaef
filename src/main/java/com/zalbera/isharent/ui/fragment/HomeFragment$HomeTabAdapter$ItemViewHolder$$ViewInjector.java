/*
 * Fills the four view fields of a home item row holder and later clears them. inject finds each
 * required view by id in the source, casts it to the field's widget type and stores it. reset sets
 * the same four fields back to null, so inject must run before any of them is read.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.SelectableRoundedImageView;
import com.makeramen.RoundedImageView;

public class HomeFragment$HomeTabAdapter$ItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HomeFragment.HomeTabAdapter.ItemViewHolder target, Object source) {
    View view;
    // The description string names the field in the error the finder raises when this id is absent
    // from the row layout.
    view = finder.findRequiredView(source, R.id.sriv_item_image_cover, "field 'mSrivItemImageCover'");
    target.mSrivItemImageCover = (SelectableRoundedImageView) view;
    view = finder.findRequiredView(source, R.id.tv_item_title, "field 'mTvItemTitle'");
    target.mTvItemTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_item_short_info, "field 'mTvItemShortInfo'");
    target.mTvItemShortInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.riv_item_user_avatar, "field 'mRivItemUserAvatar'");
    target.mRivItemUserAvatar = (RoundedImageView) view;
  }

  public static void reset(HomeFragment.HomeTabAdapter.ItemViewHolder target) {
    target.mSrivItemImageCover = null;
    target.mTvItemTitle = null;
    target.mTvItemShortInfo = null;
    target.mRivItemUserAvatar = null;
  }
}
