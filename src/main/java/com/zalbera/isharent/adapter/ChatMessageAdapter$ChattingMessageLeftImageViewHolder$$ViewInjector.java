/*
 * Fills the container and content views of an incoming image row holder after the base injector
 * has filled its avatar and time fields. reset runs in the same order.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ChatMessageAdapter$ChattingMessageLeftImageViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChatMessageAdapter.ChattingMessageLeftImageViewHolder target, Object source) {
    ChatMessageAdapter$ChattingMessageBaseViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    // The container is kept as a plain View because the adapter only attaches a click listener to
    // it.
    view = finder.findRequiredView(source, R.id.image_chatting_container, "field 'imageContainerView'");
    target.imageContainerView = view;
    // The content must be an ImageView because the adapter resizes it and loads pictures into it.
    view = finder.findRequiredView(source, R.id.image_chatting_content, "field 'imageContentView'");
    target.imageContentView = (ImageView) view;
  }

  public static void reset(ChatMessageAdapter.ChattingMessageLeftImageViewHolder target) {
    ChatMessageAdapter$ChattingMessageBaseViewHolder$$ViewInjector.reset(target);
    target.imageContainerView = null;
    target.imageContentView = null;
  }
}
