/*
 * Fills the map image and address label of an outgoing location row holder. The outgoing row
 * injector runs first and covers the avatar, time, state and progress fields, and reset clears in
 * the same order.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ChatMessageAdapter$ChattingMessageRightLocationViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChatMessageAdapter.ChattingMessageRightLocationViewHolder target, Object source) {
    // The chain goes through the outgoing row injector, which then calls the base injector. This
    // way all four inherited fields are set.
    ChatMessageAdapter$ChattingMessageRightViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.image_chatting_loction_map_bg, "field 'locMapImage'");
    target.locMapImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_chatting_address, "field 'textAddress'");
    target.textAddress = (TextView) view;
  }

  public static void reset(ChatMessageAdapter.ChattingMessageRightLocationViewHolder target) {
    ChatMessageAdapter$ChattingMessageRightViewHolder$$ViewInjector.reset(target);
    target.locMapImage = null;
    target.textAddress = null;
  }
}
