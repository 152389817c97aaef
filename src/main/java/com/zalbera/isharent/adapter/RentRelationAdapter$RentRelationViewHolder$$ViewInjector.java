/*
 * Binds the four text views of a rental order row holder by finding each one by resource id in the
 * source and casting it to TextView. The lookups are required, so a missing id fails with the
 * quoted field name in the error message.
 */
package com.zalbera.isharent.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

public class RentRelationAdapter$RentRelationViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RentRelationAdapter.RentRelationViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_item_title, "field 'mItemTitleTextView'");
    target.mItemTitleTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_deposit_paid_date, "field 'mDepositPaidDateTextView'");
    target.mDepositPaidDateTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_rent_status, "field 'mRentStatusTextView'");
    target.mRentStatusTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_rent_mode, "field 'mRentModeTextView'");
    target.mRentModeTextView = (TextView) view;
  }

  /**
   * Nulls the same four fields, so the holder no longer refers to its views.
   */
  public static void reset(RentRelationAdapter.RentRelationViewHolder target) {
    target.mItemTitleTextView = null;
    target.mDepositPaidDateTextView = null;
    target.mRentStatusTextView = null;
    target.mRentModeTextView = null;
  }
}
