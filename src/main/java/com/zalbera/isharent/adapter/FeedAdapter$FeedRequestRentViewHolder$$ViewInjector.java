/*
 * Finds each child view of a borrow-request feed row by its layout id and assigns it to the
 * matching FeedRequestRentViewHolder field, cast to that field's type. reset nulls the same eleven
 * fields. ButterKnife.inject in the holder's constructor calls inject with the row view as the
 * source.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class FeedAdapter$FeedRequestRentViewHolder$$ViewInjector {
  /**
   * Every lookup is required, so a layout without one of these ids stops injection with a message
   * naming the quoted field. A view of the wrong class fails its cast.
   */
  public static void inject(ButterKnife.Finder finder, final FeedAdapter.FeedRequestRentViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_feed_request_borrow_item_user_avatar, "field 'imgUserAvatar'");
    target.imgUserAvatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_feed_request_borrow_item_user_nickname, "field 'textUserNickname'");
    target.textUserNickname = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_feed_request_borrow_item_publish_time, "field 'textPubTime'");
    target.textPubTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_feed_request_borrow_item_name, "field 'textBorrowItemName'");
    target.textBorrowItemName = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_feed_request_borrow_item_description, "field 'textRequestDesc'");
    target.textRequestDesc = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_feed_request_borrow_time_period, "field 'textDuration'");
    target.textDuration = (TextView) view;
    // The response panel stays a plain View with no cast, so any view class in the layout fits
    // here.
    view = finder.findRequiredView(source, R.id.layout_request_response, "field 'responseLayout'");
    target.responseLayout = view;
    view = finder.findRequiredView(source, R.id.text_resp_user_count, "field 'textRespUserCount'");
    target.textRespUserCount = (TextView) view;
    // onBindViewHolder fills this grid with up to six responder avatars and sizes its width to
    // match.
    view = finder.findRequiredView(source, R.id.gridview_user_response_to_item_request, "field 'responserGrid'");
    target.responserGrid = (GridView) view;
    view = finder.findRequiredView(source, R.id.btn_comment, "field 'buttonComment'");
    target.buttonComment = (Button) view;
    view = finder.findRequiredView(source, R.id.btn_i_have, "field 'buttonIHave'");
    target.buttonIHave = (Button) view;
  }

  public static void reset(FeedAdapter.FeedRequestRentViewHolder target) {
    target.imgUserAvatar = null;
    target.textUserNickname = null;
    target.textPubTime = null;
    target.textBorrowItemName = null;
    target.textRequestDesc = null;
    target.textDuration = null;
    target.responseLayout = null;
    target.textRespUserCount = null;
    target.responserGrid = null;
    target.buttonComment = null;
    target.buttonIHave = null;
  }
}
