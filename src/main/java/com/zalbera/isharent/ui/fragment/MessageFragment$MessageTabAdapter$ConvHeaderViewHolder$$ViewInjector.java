/*
 * Looks up the notice container and the new-message count text in a header row's view and stores
 * them on its holder; findRequiredView fails if either id is absent, and reset nulls both fields
 * again.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class MessageFragment$MessageTabAdapter$ConvHeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessageFragment.MessageTabAdapter.ConvHeaderViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message_notice_container, "field 'noticeContainer'");
    target.noticeContainer = view;
    view = finder.findRequiredView(source, R.id.text_new_message_count, "field 'textNewMessageCount'");
    target.textNewMessageCount = (TextView) view;
  }

  public static void reset(MessageFragment.MessageTabAdapter.ConvHeaderViewHolder target) {
    target.noticeContainer = null;
    target.textNewMessageCount = null;
  }
}
