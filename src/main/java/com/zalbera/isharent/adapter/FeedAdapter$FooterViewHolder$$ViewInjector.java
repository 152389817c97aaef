/*
 * Binds the footer row's three panels and two action texts from their layout ids into
 * FooterViewHolder, and clears all five fields in reset. onBindViewHolder then shows one panel at
 * a time.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class FeedAdapter$FooterViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FeedAdapter.FooterViewHolder target, Object source) {
    View view;
    // The three panels stay plain Views with no cast, while the two action texts must be TextViews
    // or their casts throw.
    view = finder.findRequiredView(source, R.id.layout_feed_list_empty, "field 'layoutEmpty'");
    target.layoutEmpty = view;
    view = finder.findRequiredView(source, R.id.layout_feed_load_more, "field 'layoutLoadMore'");
    target.layoutLoadMore = view;
    view = finder.findRequiredView(source, R.id.layout_feed_change_location, "field 'layoutChangeLocation'");
    target.layoutChangeLocation = view;
    view = finder.findRequiredView(source, R.id.action_pub_item_or_request, "field 'textViewPubItemOrRequest'");
    target.textViewPubItemOrRequest = (TextView) view;
    view = finder.findRequiredView(source, R.id.action_change_location, "field 'textViewChangeLoc'");
    target.textViewChangeLoc = (TextView) view;
  }

  public static void reset(FeedAdapter.FooterViewHolder target) {
    target.layoutEmpty = null;
    target.layoutLoadMore = null;
    target.layoutChangeLocation = null;
    target.textViewPubItemOrRequest = null;
    target.textViewChangeLoc = null;
  }
}
