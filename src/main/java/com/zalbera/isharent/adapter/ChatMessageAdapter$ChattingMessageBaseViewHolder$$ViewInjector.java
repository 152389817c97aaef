/*
 * Binds the avatar image and the time label shared by every chat row holder to views found by id
 * in the row, and clears them again. Each other row injector calls these two methods first.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ChatMessageAdapter$ChattingMessageBaseViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChatMessageAdapter.ChattingMessageBaseViewHolder target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when the id is missing, so every row
    // layout must contain both an avatar view and a time view.
    view = finder.findRequiredView(source, R.id.image_chatting_avatar, "field 'imgChattingAvatar'");
    target.imgChattingAvatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_chatting_time, "field 'textChattingTime'");
    target.textChattingTime = (TextView) view;
  }

  /**
   * Clears only the two base fields; subclass injectors clear their own fields after calling this.
   */
  public static void reset(ChatMessageAdapter.ChattingMessageBaseViewHolder target) {
    target.imgChattingAvatar = null;
    target.textChattingTime = null;
  }
}
