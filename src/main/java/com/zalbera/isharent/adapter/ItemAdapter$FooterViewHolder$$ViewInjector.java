/*
 * Looks up the three footer views of ItemAdapter.FooterViewHolder by id in the inflated footer
 * layout and assigns them to the holder's fields; reset clears them again.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ItemAdapter$FooterViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, ItemAdapter.FooterViewHolder target, Object source)
  {
    // findRequiredView fails, naming the given field description, when the id is absent, so a
    // footer layout lacking any of these ids cannot be bound.
    View loadingView = finder.findRequiredView(source, R.id.layout_in_loading, "field 'loadingView'");
    target.loadingView = loadingView;
    target.noMoreView = ((TextView)finder.findRequiredView(source, R.id.layout_no_more, "field 'noMoreView'"));
    target.nothingView = ((TextView)finder.findRequiredView(source, R.id.layout_nothing, "field 'nothingView'"));
  }

  public static void reset(ItemAdapter.FooterViewHolder target)
  {
    // Dropping the references lets the holder stop holding on to the views.
    target.loadingView = null;
    target.noMoreView = null;
    target.nothingView = null;
  }
}
