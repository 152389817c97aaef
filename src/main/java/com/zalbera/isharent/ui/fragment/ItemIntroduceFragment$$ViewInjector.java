/*
 * Binds the fragment's list view: inject asks the ButterKnife finder for the required
 * rv_item_introduce view in the source, casts it to RecyclerView and stores it in mRecyclerView,
 * and reset sets that field back to null.
 */
package com.zalbera.isharent.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ItemIntroduceFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.fragment.ItemIntroduceFragment target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.rv_item_introduce, "field 'mRecyclerView'");
    target.mRecyclerView = ((RecyclerView)view);
  }

  public static void reset(com.zalbera.isharent.ui.fragment.ItemIntroduceFragment target)
  {
    target.mRecyclerView = null;
  }
}
