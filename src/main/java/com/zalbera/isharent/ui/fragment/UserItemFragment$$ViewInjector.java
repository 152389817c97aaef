/*
 * Connects UserItemFragment to its layout: it looks up the recycler view and the add button in the
 * given source, stores both in the fragment's fields and routes the button's clicks to
 * onAddBtnClick.
 */
package com.zalbera.isharent.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.floatingactionbutton.AddFloatingActionButton;

public class UserItemFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UserItemFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_user_items, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    // One lookup both fills the button field and attaches the click listener, so binding and click
    // handling stay tied to the same view.
    view = finder.findRequiredView(source, R.id.fab_add, "field 'mAddFloatingActionButton' and method 'onAddBtnClick'");
    target.mAddFloatingActionButton = (AddFloatingActionButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
            android.view.View p0) {
          target.onAddBtnClick();
        }
      });
  }

  /**
   * Nulls both view references so the fragment holds no views after its layout is released.
   */
  public static void reset(UserItemFragment target) {
    target.mRecyclerView = null;
    target.mAddFloatingActionButton = null;
  }
}
