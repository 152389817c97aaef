/*
 * Binds the title, address and status-icon views of one suggestion row onto an AddressViewHolder
 * when the holder is built, and reset clears the three fields; unlike the activity injector it has
 * no base class to delegate to.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class AddAddressActivity$AddAddressAdapter$AddressViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AddAddressActivity.AddAddressAdapter.AddressViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_add_address_suggestion_item_title, "field 'mTitleTextView'");
    target.mTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_add_address_suggestion_item_address, "field 'mAddressTextView'");
    target.mAddressTextView = (TextView) view;
    // This icon is the one the adapter shows only on the selected row and hides on every other
    // row.
    view = finder.findRequiredView(source, R.id.img_add_address_suggestion_item_status_icon, "field 'mStatusImageView'");
    target.mStatusImageView = (ImageView) view;
  }

  public static void reset(AddAddressActivity.AddAddressAdapter.AddressViewHolder target) {
    target.mTitleTextView = null;
    target.mAddressTextView = null;
    target.mStatusImageView = null;
  }
}
