/*
 * Fills the text content label and the tappable container of an incoming text row holder, after
 * the base injector has set the avatar and time fields. reset mirrors this.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ChatMessageAdapter$ChattingMessageLeftTextViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChatMessageAdapter.ChattingMessageLeftTextViewHolder target, Object source) {
    ChatMessageAdapter$ChattingMessageBaseViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    // The content must be a TextView because the adapter sets the message text on it.
    view = finder.findRequiredView(source, R.id.text_chatting_content, "field 'textContent'");
    target.textContent = (TextView) view;
    // The container stays a plain View because the adapter only attaches the copy-dialog click
    // listener to it.
    view = finder.findRequiredView(source, R.id.chatting_container, "field 'chattingContainerView'");
    target.chattingContainerView = view;
  }

  public static void reset(ChatMessageAdapter.ChattingMessageLeftTextViewHolder target) {
    ChatMessageAdapter$ChattingMessageBaseViewHolder$$ViewInjector.reset(target);
    target.textContent = null;
    target.chattingContainerView = null;
  }
}
