/*
 * Binds MainNavBar's four view fields from a source through a ButterKnife finder, and clears them
 * again. inject looks up each view by id, fails with the quoted field description when one is
 * missing, and casts it to the field's type; mUserContainer stays a plain View. reset sets all
 * four fields to null, so the bar no longer holds those views.
 */
package com.zalbera.isharent.ui.widget;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.makeramen.RoundedImageView;

public class MainNavBar$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.widget.MainNavBar target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_nav_tab_page_indicator, "field 'mTitlePageIndicator'");
    target.mTitlePageIndicator = (TabPagerIndicator) view;
    view = finder.findRequiredView(source, R.id.main_nav_user_icon_container, "field 'mUserContainer'");
    target.mUserContainer = view;
    view = finder.findRequiredView(source, R.id.btn_main_toolbar_search, "field 'mSearchButton'");
    target.mSearchButton = (ImageButton) view;
    view = finder.findRequiredView(source, R.id.imageview_main_toolbar_user_icon, "field 'mUserAvatarView'");
    target.mUserAvatarView = (RoundedImageView) view;
  }

  public static void reset(com.zalbera.isharent.ui.widget.MainNavBar target) {
    target.mTitlePageIndicator = null;
    target.mUserContainer = null;
    target.mSearchButton = null;
    target.mUserAvatarView = null;
  }
}
