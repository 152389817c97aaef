/*
 * Binds the SharePopupWindow's grid field to the view with id gridview_share in the given source,
 * and sets that field back to null on reset.
 */
package com.zalbera.isharent.ui.widget;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class SharePopupWindow$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.widget.SharePopupWindow target, Object source) {
    View view;
    // The description string names the field in the error findRequiredView raises when the id is
    // absent.
    view = finder.findRequiredView(source, R.id.gridview_share, "field 'mShareGridView'");
    target.mShareGridView = (GridView) view;
  }

  public static void reset(com.zalbera.isharent.ui.widget.SharePopupWindow target) {
    target.mShareGridView = null;
  }
}
