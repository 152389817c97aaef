/*
 * Sets the tips row's button field from its layout id and clears it in reset. The lookup fails if
 * the button is missing from the layout.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class FeedAdapter$FeedTipsViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FeedAdapter.FeedTipsViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_feed_tips_readed, "field 'buttonFeedTips'");
    target.buttonFeedTips = (Button) view;
  }

  public static void reset(FeedAdapter.FeedTipsViewHolder target) {
    target.buttonFeedTips = null;
  }
}
