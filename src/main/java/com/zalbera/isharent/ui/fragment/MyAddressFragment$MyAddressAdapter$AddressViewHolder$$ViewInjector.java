/*
 * Looks up the image and text views of one address row by id and assigns them to the view holder's
 * fields; reset clears both fields to null.
 */
package com.zalbera.isharent.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class MyAddressFragment$MyAddressAdapter$AddressViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.fragment.MyAddressFragment.MyAddressAdapter.AddressViewHolder target, Object source) {
    View view;
    // Each lookup must succeed, because findRequiredView fails on a missing id and names the field
    // in its message.
    view = finder.findRequiredView(source, R.id.img_my_address_item, "field 'mMyAddressImageView'");
    target.mMyAddressImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_my_address_item, "field 'mMyAddressTextView'");
    target.mMyAddressTextView = (TextView) view;
  }

  public static void reset(com.zalbera.isharent.ui.fragment.MyAddressFragment.MyAddressAdapter.AddressViewHolder target) {
    target.mMyAddressImageView = null;
    target.mMyAddressTextView = null;
  }
}
