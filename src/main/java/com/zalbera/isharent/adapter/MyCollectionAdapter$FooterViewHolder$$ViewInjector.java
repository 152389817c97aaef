/*
 * Binds the footer holder's three state views (loading, no more, nothing) from a source view, and
 * clears them again in reset.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class MyCollectionAdapter$FooterViewHolder$$ViewInjector
{
  /**
   * Each lookup is required, so a footer layout missing one of these ids fails here instead of
   * leaving a null field. The loading view stays a plain View, while the other two are cast to
   * TextView.
   */
  public static void inject(ButterKnife.Finder finder, final MyCollectionAdapter.FooterViewHolder target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.layout_in_loading, "field 'loadingView'");
    target.loadingView = view;
    view = finder.findRequiredView(source, R.id.layout_no_more, "field 'noMoreView'");
    target.noMoreView = (TextView) view;
    view = finder.findRequiredView(source, R.id.layout_nothing, "field 'nothingView'");
    target.nothingView = (TextView) view;
  }

  /**
   * Drops the holder's references to the same three views.
   */
  public static void reset(MyCollectionAdapter.FooterViewHolder target)
  {
    target.loadingView = null;
    target.noMoreView = null;
    target.nothingView = null;
  }
}
