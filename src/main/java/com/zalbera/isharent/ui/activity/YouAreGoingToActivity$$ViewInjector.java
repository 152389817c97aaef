/*
 * Binds YouAreGoingToActivity's grid after BaseActivity$$ViewInjector binds the inherited views,
 * and in reset clears the base views before nulling the grid field. The grid is looked up by id as
 * a required view.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class YouAreGoingToActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.activity.YouAreGoingToActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.gv_you_are_going_to, "field 'mGvYouAreGoingTo'");
    target.mGvYouAreGoingTo = (GridView) view;
  }

  public static void reset(com.zalbera.isharent.ui.activity.YouAreGoingToActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mGvYouAreGoingTo = null;
  }
}
