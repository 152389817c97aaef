/*
 * Binds the fragment's RecyclerView field to the rv_my_fav view found in the given source during
 * inject, and sets that field back to null in reset.
 */
package com.zalbera.isharent.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class MyCollectionFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, MyCollectionFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_my_fav, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
  }

  public static void reset(MyCollectionFragment target) {
    target.mRecyclerView = null;
  }
}
