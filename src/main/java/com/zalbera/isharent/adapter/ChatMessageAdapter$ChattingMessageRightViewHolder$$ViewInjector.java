/*
 * Fills the send-state icon and upload progress bar shared by every outgoing row holder, after the
 * base injector has set the avatar and time fields. Each outgoing row injector calls inject and
 * reset here first.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ChatMessageAdapter$ChattingMessageRightViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChatMessageAdapter.ChattingMessageRightViewHolder target, Object source) {
    ChatMessageAdapter$ChattingMessageBaseViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    // The state icon becomes visible for failed sends and takes the retry click listener.
    view = finder.findRequiredView(source, R.id.image_chatting_state, "field 'imgChattingState'");
    target.imgChattingState = (ImageView) view;
    // The progress bar becomes visible while a message is still sending; both views are required
    // in every outgoing layout.
    view = finder.findRequiredView(source, R.id.progress_uploading, "field 'pgUploading'");
    target.pgUploading = (ProgressBar) view;
  }

  /**
   * Clears the base fields first, then the state and progress fields.
   */
  public static void reset(ChatMessageAdapter.ChattingMessageRightViewHolder target) {
    ChatMessageAdapter$ChattingMessageBaseViewHolder$$ViewInjector.reset(target);
    target.imgChattingState = null;
    target.pgUploading = null;
  }
}
