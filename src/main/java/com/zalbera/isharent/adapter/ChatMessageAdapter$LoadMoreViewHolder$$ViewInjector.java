/*
 * Binds the single loading-indicator view of the load-more row at position 0, and clears it again.
 * The adapter toggles this view's visibility from its hasMore flag.
 */
package com.zalbera.isharent.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ChatMessageAdapter$LoadMoreViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChatMessageAdapter.LoadMoreViewHolder target, Object source) {
    View view;
    // A required lookup, so the load-more layout must contain this id.
    view = finder.findRequiredView(source, R.id.layout_chat_loading_more, "field 'processView'");
    target.processView = view;
  }

  public static void reset(ChatMessageAdapter.LoadMoreViewHolder target) {
    target.processView = null;
  }
}
