/*
 * Binds the fragment's users RecyclerView by its id from the inflated source view and clears that
 * reference on reset; if the view is missing, findRequiredView fails and names the field.
 */
package com.zalbera.isharent.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class SearchUserFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SearchUserFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview_users, "field 'mUsersRecyclerView'");
    target.mUsersRecyclerView = (RecyclerView) view;
  }

  public static void reset(SearchUserFragment target) {
    target.mUsersRecyclerView = null;
  }
}
