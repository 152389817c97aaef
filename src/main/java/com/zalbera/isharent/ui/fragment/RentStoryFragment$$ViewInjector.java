/*
 * Binds the RecyclerView with id rv_rent_story from the source into
 * RentStoryFragment.mRecyclerView on inject, and sets that field back to null on reset.
 */
package com.zalbera.isharent.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class RentStoryFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RentStoryFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_rent_story, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
  }

  public static void reset(RentStoryFragment target) {
    target.mRecyclerView = null;
  }
}
