/*
 * Binds RentRuleFragment's views from a root source. inject looks up five views by resource id,
 * stores them in the fragment's fields, then puts click listeners on four container views; each
 * listener forwards the click to the matching fragment handler. reset clears only the five fields
 * and leaves the listeners on the views they were set on. inject must run before the fragment
 * reads any of those fields.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.amap.api.maps2d.MapView;
import com.zalbera.isharent.R;

public class RentRuleFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.fragment.RentRuleFragment target, Object source) {
    View view;
    // Every lookup is required: ButterKnife's finder fails with the quoted description when the id
    // is absent from the source, rather than leaving the field null.
    view = finder.findRequiredView(source, R.id.text_deposit_value, "field 'mDepositValueTextView'");
    target.mDepositValueTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_max_rent_period_value, "field 'mRentTimeValueTextView'");
    target.mRentTimeValueTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_rent_way_value, "field 'mRentTypeValueTextView'");
    target.mRentTypeValueTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.map_rent_rule, "field 'mMapView'");
    target.mMapView = (MapView) view;
    view = finder.findRequiredView(source, R.id.text_address, "field 'mAddressTextView'");
    target.mAddressTextView = (TextView) view;
    // The listener goes on the container id, not on the value TextView bound above, so the handler
    // fires for taps on the container view.
    view = finder.findRequiredView(source, R.id.deposit_container, "method 'onDepositClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onDepositClick();
        }
      });
    view = finder.findRequiredView(source, R.id.max_rent_period_container, "method 'onMaxRentPeriodClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onMaxRentPeriodClick();
        }
      });
    view = finder.findRequiredView(source, R.id.rent_way_container, "method 'onRentWayClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onRentWayClick();
        }
      });
    view = finder.findRequiredView(source, R.id.location_cover, "method 'onLocationClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onLocationClick();
        }
      });
  }

  /**
   * Nulls the view fields so the fragment keeps no references into a discarded view tree; it does
   * not remove the click listeners.
   */
  public static void reset(com.zalbera.isharent.ui.fragment.RentRuleFragment target) {
    target.mDepositValueTextView = null;
    target.mRentTimeValueTextView = null;
    target.mRentTypeValueTextView = null;
    target.mMapView = null;
    target.mAddressTextView = null;
  }
}
