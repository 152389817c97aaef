/*
 * Binds and unbinds JSPopupMenu's list field. inject looks up the list_popup_menu view in the
 * source through the finder, which fails with the quoted field description if the view is missing,
 * and reset sets the field back to null.
 */
package com.zalbera.isharent.ui.widget;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class JSPopupMenu$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.widget.JSPopupMenu target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_popup_menu, "field 'mPopupMenuListView'");
    target.mPopupMenuListView = (ListView) view;
  }

  public static void reset(com.zalbera.isharent.ui.widget.JSPopupMenu target) {
    target.mPopupMenuListView = null;
  }
}
