/*
 * Fills the map image and address label of an incoming location row holder, after the base
 * injector has set the avatar and time fields. reset clears the base fields first, then these two.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ChatMessageAdapter$ChattingMessageLeftLocationViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChatMessageAdapter.ChattingMessageLeftLocationViewHolder target, Object source) {
    ChatMessageAdapter$ChattingMessageBaseViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    // This id is spelled as it is in the layout resources, and the lookup only succeeds if the
    // spelling matches exactly.
    view = finder.findRequiredView(source, R.id.image_chatting_loction_map_bg, "field 'locMapImage'");
    target.locMapImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_chatting_address, "field 'textAddress'");
    target.textAddress = (TextView) view;
  }

  public static void reset(ChatMessageAdapter.ChattingMessageLeftLocationViewHolder target) {
    ChatMessageAdapter$ChattingMessageBaseViewHolder$$ViewInjector.reset(target);
    target.locMapImage = null;
    target.textAddress = null;
  }
}
