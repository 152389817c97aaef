/*
 * Binds SearchActivity's views by id into its fields and wires two click handlers: the clear
 * button calls clear() and the back button calls back(). reset nulls the five bound fields again.
 */
package com.zalbera.isharent.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.PagerSlidingTabStrip;

public class SearchActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.activity.SearchActivity target, Object source) {
    View view;
    // Each lookup passes a description naming the field or method the view serves, which
    // ButterKnife uses in its error when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.edit_search, "field 'mEditSearchPattern'");
    target.mEditSearchPattern = (EditText) view;
    view = finder.findRequiredView(source, R.id.btn_clear, "field 'mBtnClear' and method 'clear'");
    target.mBtnClear = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.clear();
        }
      });
    view = finder.findRequiredView(source, R.id.vp_search_result, "field 'mVPSearchResult'");
    target.mVPSearchResult = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.pager_sliding_tab_search, "field 'mSlidingTabStrip'");
    target.mSlidingTabStrip = (PagerSlidingTabStrip) view;
    view = finder.findRequiredView(source, R.id.layout_search_header_container, "field 'mTopView'");
    target.mTopView = view;
    // The back button gets only a click handler; no field keeps it, so reset has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.btn_back, "method 'back'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.back();
        }
      });
  }

  public static void reset(com.zalbera.isharent.ui.activity.SearchActivity target) {
    target.mEditSearchPattern = null;
    target.mBtnClear = null;
    target.mVPSearchResult = null;
    target.mSlidingTabStrip = null;
    target.mTopView = null;
  }
}
