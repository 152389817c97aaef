/*
 * Looks up the seven FeedFragment views by resource id, stores each in its field, and wires clicks
 * on the location-error view to clickErrorLocation; reset sets the same seven fields back to null.
 * inject must run before anything reads those fields, and each lookup is required, so a missing id
 * fails during inject.
 */
package com.zalbera.isharent.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;
import com.zalbera.isharent.ui.widget.TouchAwareRecycleView;

public class FeedFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.fragment.FeedFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.rv_feeds, "field 'mFeedsRecyclerView'");
    target.mFeedsRecyclerView = (TouchAwareRecycleView) view;
    view = finder.findRequiredView(source, R.id.layout_feeds_header_container, "field 'mHeaderSelectorContainer'");
    target.mHeaderSelectorContainer = view;
    view = finder.findRequiredView(source, R.id.spinner_feeds_select_city, "field 'mSpinnerCitySelect'");
    target.mSpinnerCitySelect = (Spinner) view;
    view = finder.findRequiredView(source, R.id.spinner_feeds_select_type, "field 'mSpinnerTypeSelect'");
    target.mSpinnerTypeSelect = (Spinner) view;
    view = finder.findRequiredView(source, R.id.layout_feed_content_container, "field 'mFeedViewContainer'");
    target.mFeedViewContainer = view;
    view = finder.findRequiredView(source, R.id.layout_error_get_location, "field 'mViewErrorGetLocation' and method 'clickErrorLocation'");
    target.mViewErrorGetLocation = view;
    // The listener captures target, so each click calls clickErrorLocation on the fragment passed
    // to this inject call.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.clickErrorLocation();
        }
      });
  }

  /**
   * reset clears only the field references; the click listener set by inject stays on the error
   * view.
   */
  public static void reset(com.zalbera.isharent.ui.fragment.FeedFragment target) {
    target.mSwipeRefreshLayout = null;
    target.mFeedsRecyclerView = null;
    target.mHeaderSelectorContainer = null;
    target.mSpinnerCitySelect = null;
    target.mSpinnerTypeSelect = null;
    target.mFeedViewContainer = null;
    target.mViewErrorGetLocation = null;
  }
}
