/*
 * Binds OldHomeFragment's mRecyclerView to the view with id rv_home_tab found in the given source,
 * and reset sets that field back to null.
 */
package com.zalbera.isharent.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class OldHomeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OldHomeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_home_tab, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
  }

  public static void reset(OldHomeFragment target) {
    target.mRecyclerView = null;
  }
}
