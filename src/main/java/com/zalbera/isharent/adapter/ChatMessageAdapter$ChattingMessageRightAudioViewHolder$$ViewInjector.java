/*
 * Fills the audio views of an outgoing audio row holder. The outgoing row injector runs first, and
 * it in turn runs the base injector, so the avatar, time, send-state and upload-progress fields
 * are all set before the audio ones. reset follows the same chain.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.AnimImageView;

public class ChatMessageAdapter$ChattingMessageRightAudioViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChatMessageAdapter.ChattingMessageRightAudioViewHolder target, Object source) {
    // This calls the outgoing row injector rather than the base one, because this holder extends
    // the outgoing holder and needs the state and progress fields too.
    ChatMessageAdapter$ChattingMessageRightViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    // Same three ids as in the incoming audio row, so both audio layouts must define them.
    view = finder.findRequiredView(source, R.id.chatting_anim_area, "field 'downloadTempView'");
    target.downloadTempView = view;
    view = finder.findRequiredView(source, R.id.text_chatting_voice_play_anim, "field 'voiceView'");
    target.voiceView = (TextView) view;
    view = finder.findRequiredView(source, R.id.chatting_voice_anim, "field 'animPlayingView'");
    target.animPlayingView = (AnimImageView) view;
  }

  /**
   * The chain reset clears the base, then the outgoing, then the audio fields.
   */
  public static void reset(ChatMessageAdapter.ChattingMessageRightAudioViewHolder target) {
    ChatMessageAdapter$ChattingMessageRightViewHolder$$ViewInjector.reset(target);
    target.downloadTempView = null;
    target.voiceView = null;
    target.animPlayingView = null;
  }
}
