/*
 * Finds the empty-list hint view by id and stores it in the footer holder's field; reset clears
 * that field to null.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class MyAddressFragment$MyAddressAdapter$FooterViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.fragment.MyAddressFragment.MyAddressAdapter.FooterViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_nothing, "field 'mNothingView'");
    // The view is stored as a plain View with no cast, so any view type under that id fits.
    target.mNothingView = view;
  }

  public static void reset(com.zalbera.isharent.ui.fragment.MyAddressFragment.MyAddressAdapter.FooterViewHolder target) {
    target.mNothingView = null;
  }
}
