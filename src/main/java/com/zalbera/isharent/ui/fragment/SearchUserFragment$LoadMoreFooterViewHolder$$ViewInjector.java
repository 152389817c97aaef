/*
 * Looks up the loading, no-more and nothing views of the list footer by id and stores them on the
 * footer holder, casting two of them to TextView.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class SearchUserFragment$LoadMoreFooterViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchUserFragment.LoadMoreFooterViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_in_loading, "field 'loadingView'");
    target.loadingView = view;
    view = finder.findRequiredView(source, R.id.layout_no_more, "field 'noMoreView'");
    target.noMoreView = (TextView) view;
    view = finder.findRequiredView(source, R.id.layout_nothing, "field 'nothingView'");
    target.nothingView = (TextView) view;
  }

  /**
   * Nulls all three fields so the holder keeps no views after reset.
   */
  public static void reset(SearchUserFragment.LoadMoreFooterViewHolder target) {
    target.loadingView = null;
    target.noMoreView = null;
    target.nothingView = null;
  }
}
