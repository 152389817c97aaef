/*
 * Binds AvailableFragment's RecyclerView field by looking up rv_available in source through the
 * finder and casting it. reset sets the field back to null so the view can be released.
 */
package com.zalbera.isharent.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class AvailableFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, AvailableFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_available, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
  }

  public static void reset(AvailableFragment target) {
    target.mRecyclerView = null;
  }
}
