/*
 * Fills the audio-specific views of an incoming audio row holder. The avatar and time fields it
 * inherits are filled first by calling the base row injector. reset clears them in the same way:
 * base fields first, then the three audio fields.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.AnimImageView;

public class ChatMessageAdapter$ChattingMessageLeftAudioViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChatMessageAdapter.ChattingMessageLeftAudioViewHolder target, Object source) {
    // Runs the base injector before the local lookups, so the inherited avatar and time fields are
    // set on the same target before any audio view.
    ChatMessageAdapter$ChattingMessageBaseViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    // The animation area is stored as a plain View with no cast, which matches the declared type
    // of downloadTempView.
    view = finder.findRequiredView(source, R.id.chatting_anim_area, "field 'downloadTempView'");
    target.downloadTempView = view;
    view = finder.findRequiredView(source, R.id.text_chatting_voice_play_anim, "field 'voiceView'");
    target.voiceView = (TextView) view;
    // The cast must match the declared AnimImageView field; the view in the layout must be that
    // widget or a subclass of it.
    view = finder.findRequiredView(source, R.id.chatting_voice_anim, "field 'animPlayingView'");
    target.animPlayingView = (AnimImageView) view;
  }

  public static void reset(ChatMessageAdapter.ChattingMessageLeftAudioViewHolder target) {
    ChatMessageAdapter$ChattingMessageBaseViewHolder$$ViewInjector.reset(target);
    target.downloadTempView = null;
    target.voiceView = null;
    target.animPlayingView = null;
  }
}
