/*
 * Looks up the cover, title, short-info and avatar views of ItemAdapter.ItemViewHolder by id and
 * assigns them to its fields; reset sets all four back to null.
 */
package com.zalbera.isharent.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.SelectableRoundedImageView;

public class ItemAdapter$ItemViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, ItemAdapter.ItemViewHolder target, Object source)
  {
    // Each found view is cast to its field's type, so an id that points to a different widget
    // class in the layout fails here with a ClassCastException.
    target.mImageViewItemCover = ((SelectableRoundedImageView)finder.findRequiredView(source, R.id.sriv_item_image_cover, "field 'mImageViewItemCover'"));
    target.mTextViewItemTitle = ((TextView)finder.findRequiredView(source, R.id.tv_item_title, "field 'mTextViewItemTitle'"));
    target.mTextViewItemShortInfo = ((TextView)finder.findRequiredView(source, R.id.tv_item_short_info, "field 'mTextViewItemShortInfo'"));
    target.mUserAvatar = ((ImageView)finder.findRequiredView(source, R.id.riv_item_user_avatar, "field 'mUserAvatar'"));
  }

  /**
   * Clears every field set by inject, in the same order.
   */
  public static void reset(ItemAdapter.ItemViewHolder target)
  {
    target.mImageViewItemCover = null;
    target.mTextViewItemTitle = null;
    target.mTextViewItemShortInfo = null;
    target.mUserAvatar = null;
  }
}
