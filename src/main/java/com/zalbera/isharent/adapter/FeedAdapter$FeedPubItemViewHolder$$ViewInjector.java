/*
 * Finds each child view of a published-item feed row by its layout id and stores it in the
 * matching FeedPubItemViewHolder field, cast to that field's type. reset sets every one of those
 * fields back to null. ButterKnife.inject in the holder's constructor calls inject with the row
 * view as the source.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.SelectableRoundedImageView;

public class FeedAdapter$FeedPubItemViewHolder$$ViewInjector {
  /**
   * Every lookup is required: a missing id stops injection, and the quoted field name is the text
   * used in that failure. A view of another class under an id makes its cast throw.
   */
  public static void inject(ButterKnife.Finder finder, final FeedAdapter.FeedPubItemViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_feed_publish_item_item_user_avatar, "field 'imgUserAvatar'");
    target.imgUserAvatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_feed_publish_item_item_user_nickname, "field 'textUserNickname'");
    target.textUserNickname = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_feed_publish_item_item_publish_time, "field 'textPubTime'");
    target.textPubTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_feed_publish_item_item_description, "field 'textItemDesc'");
    target.textItemDesc = (TextView) view;
    view = finder.findRequiredView(source, R.id.img_feed_publish_item_item_image_cover, "field 'imgItemCover'");
    target.imgItemCover = (SelectableRoundedImageView) view;
    view = finder.findRequiredView(source, R.id.text_feed_publish_item_item_title, "field 'textItemTitle'");
    target.textItemTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_feed_publish_item_item_distance_value, "field 'textItemDistance'");
    target.textItemDistance = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_feed_publish_item_item_deposit_value, "field 'textItemDeposit'");
    target.textItemDeposit = (TextView) view;
    // The request row's injector looks up this same comment button id, so both row layouts define
    // it.
    view = finder.findRequiredView(source, R.id.btn_comment, "field 'buttonComment'");
    target.buttonComment = (Button) view;
  }

  /**
   * Clears each field that inject set, so the holder keeps no view references after reset.
   */
  public static void reset(FeedAdapter.FeedPubItemViewHolder target) {
    target.imgUserAvatar = null;
    target.textUserNickname = null;
    target.textPubTime = null;
    target.textItemDesc = null;
    target.imgItemCover = null;
    target.textItemTitle = null;
    target.textItemDistance = null;
    target.textItemDeposit = null;
    target.buttonComment = null;
  }
}
