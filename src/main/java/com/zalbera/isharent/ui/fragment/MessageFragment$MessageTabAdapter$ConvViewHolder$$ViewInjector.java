/*
 * Fills every view field of a conversation row holder from that row's view, one required lookup
 * per layout id, and reset sets the same eleven fields back to null. The holder's constructor
 * calls ButterKnife.inject once per inflated row, so a recycled holder keeps these bindings and
 * only its content is rebound. Casts follow the field types: plain View for containers and the
 * divider, TextView for text, ImageView for the avatar and unread icon.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class MessageFragment$MessageTabAdapter$ConvViewHolder$$ViewInjector {
  /**
   * Each lookup passes a description naming the target field, which findRequiredView uses in its
   * error when the id is missing from the row layout.
   */
  public static void inject(ButterKnife.Finder finder, final MessageFragment.MessageTabAdapter.ConvViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_conv_container, "field 'mContainer'");
    target.mContainer = view;
    view = finder.findRequiredView(source, R.id.riv_user_avatar, "field 'mUserAvatarImageView'");
    target.mUserAvatarImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_user_nickname, "field 'mUserNickNameTextView'");
    target.mUserNickNameTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_chatting_time, "field 'mDateTextView'");
    target.mDateTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_chatting_contents, "field 'mContentsTextView'");
    target.mContentsTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.layout_rent_relation_container, "field 'mRentContainer'");
    target.mRentContainer = view;
    view = finder.findRequiredView(source, R.id.layout_conv_info_container, "field 'mChatConvContainer'");
    target.mChatConvContainer = view;
    view = finder.findRequiredView(source, R.id.divider_rent_relation, "field 'mDivider'");
    target.mDivider = view;
    view = finder.findRequiredView(source, R.id.text_rent_relation_count, "field 'mRentCountTextView'");
    target.mRentCountTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_rent_relation_count_label, "field 'mRentCountLabelTextView'");
    target.mRentCountLabelTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.icon_unread, "field 'mIconUnread'");
    target.mIconUnread = (ImageView) view;
  }

  /**
   * Must list the same fields as inject; a field added there but left out here would keep its old
   * view after reset.
   */
  public static void reset(MessageFragment.MessageTabAdapter.ConvViewHolder target) {
    target.mContainer = null;
    target.mUserAvatarImageView = null;
    target.mUserNickNameTextView = null;
    target.mDateTextView = null;
    target.mContentsTextView = null;
    target.mRentContainer = null;
    target.mChatConvContainer = null;
    target.mDivider = null;
    target.mRentCountTextView = null;
    target.mRentCountLabelTextView = null;
    target.mIconUnread = null;
  }
}
