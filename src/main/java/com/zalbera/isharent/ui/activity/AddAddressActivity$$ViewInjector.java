/*
 * Binds AddAddressActivity's map view and address list onto its fields after the base class binds
 * its own, and reset clears them again in the same base-first order.
 */
package com.zalbera.isharent.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.amap.api.maps2d.MapView;
import com.zalbera.isharent.R;

public class AddAddressActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AddAddressActivity target, Object source) {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails, naming the quoted field, when the id is absent from the source.
    view = finder.findRequiredView(source, R.id.map_add_address, "field 'mMapView'");
    target.mMapView = (MapView) view;
    view = finder.findRequiredView(source, R.id.rv_add_address, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
  }

  public static void reset(AddAddressActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mMapView = null;
    target.mRecyclerView = null;
  }
}
