/*
 * Binds the fragment's home list: inject looks up the required view with id rv_home_tab in the
 * given source and stores it, cast to RecyclerView, in mRvHome, and reset sets that field back to
 * null.
 */
package com.zalbera.isharent.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class HomeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HomeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_home_tab, "field 'mRvHome'");
    target.mRvHome = (RecyclerView) view;
  }

  public static void reset(HomeFragment target) {
    target.mRvHome = null;
  }
}
