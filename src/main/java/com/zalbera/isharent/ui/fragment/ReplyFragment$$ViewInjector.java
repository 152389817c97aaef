/*
 * inject finds the required rv_reply view in source through the finder and casts it into the
 * fragment's mRecyclerView; reset sets that field back to null so the view can be released.
 */
package com.zalbera.isharent.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class ReplyFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.fragment.ReplyFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_reply, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
  }

  public static void reset(com.zalbera.isharent.ui.fragment.ReplyFragment target) {
    target.mRecyclerView = null;
  }
}
