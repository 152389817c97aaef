/*
 * Fills the image container and content views of an outgoing image row holder. The outgoing row
 * injector runs first and covers the avatar, time, send-state and progress fields, and reset
 * follows the same chain.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ChatMessageAdapter$ChattingMessageRightImageViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChatMessageAdapter.ChattingMessageRightImageViewHolder target, Object source) {
    // The outgoing injector must run first so that the send-state icon and progress bar exist
    // before the adapter binds the send status.
    ChatMessageAdapter$ChattingMessageRightViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.image_chatting_container, "field 'imageContainerView'");
    target.imageContainerView = view;
    // The content view is cast to ImageView because the adapter sets its layout size and loads
    // either a local file or a server thumbnail into it.
    view = finder.findRequiredView(source, R.id.image_chatting_content, "field 'imageContentView'");
    target.imageContentView = (ImageView) view;
  }

  public static void reset(ChatMessageAdapter.ChattingMessageRightImageViewHolder target) {
    ChatMessageAdapter$ChattingMessageRightViewHolder$$ViewInjector.reset(target);
    target.imageContainerView = null;
    target.imageContentView = null;
  }
}
