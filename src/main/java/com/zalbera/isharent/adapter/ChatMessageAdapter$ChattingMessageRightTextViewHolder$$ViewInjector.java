/*
 * Fills the content label and container of an outgoing text row holder. The outgoing row injector
 * runs first and sets the avatar, time, state and progress fields, and reset mirrors this.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ChatMessageAdapter$ChattingMessageRightTextViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChatMessageAdapter.ChattingMessageRightTextViewHolder target, Object source) {
    // This must be the outgoing injector, because onBindBaseInfo casts every outgoing holder to
    // the outgoing type and shows its state views.
    ChatMessageAdapter$ChattingMessageRightViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.text_chatting_content, "field 'textContent'");
    target.textContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.chatting_container, "field 'chattingContainerView'");
    target.chattingContainerView = view;
  }

  public static void reset(ChatMessageAdapter.ChattingMessageRightTextViewHolder target) {
    ChatMessageAdapter$ChattingMessageRightViewHolder$$ViewInjector.reset(target);
    target.textContent = null;
    target.chattingContainerView = null;
  }
}
