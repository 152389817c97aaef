/*
 * Binds the layout views of a RentDetailActivity to its fields and wires three click targets to
 * its handler methods. inject runs the BaseActivity binding first, then looks up each view in
 * source through the ButterKnife finder, casts it and stores it on the target. reset undoes the
 * field assignments in the same base-first order.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

/**
 * ================================================================
 * Auto-generated helper class to inject Views to the {@link com.zalbera.isharent.ui.activity.RentDetailActivity}
 */
public class RentDetailActivity$$ViewInjector {
  /**
   * Each lookup goes through the finder, which resolves the id against source. The target must
   * therefore already have its layout set before this is called.
   */
  public static void inject(ButterKnife.Finder finder, final com.zalbera.isharent.ui.activity.RentDetailActivity target, Object source) {
    // The base class's fields are bound before this activity's own fields, so both sets are filled
    // when the call returns.
    BaseActivity$$ViewInjector.inject(finder, target, source);
    View view;
    
    // findRequiredView fails when the id is absent from the layout, and the quoted text names the
    // field in that error. The result is then cast to the field's declared type.
    view = finder.findRequiredView(source, R.id.tv_item_title, "field 'mItemTitleTextView'");
    target.mItemTitleTextView = (TextView) view;

    view = finder.findRequiredView(source, R.id.text_owner_or_renter_label, "field 'mOwnerOrRenterLabelTextView'");
    target.mOwnerOrRenterLabelTextView = (TextView) view;

    view = finder.findRequiredView(source, R.id.text_owner_or_renter_nickname, "field 'mOwnerOrRenterNickNameTextView'");
    target.mOwnerOrRenterNickNameTextView = (TextView) view;

    view = finder.findRequiredView(source, R.id.text_max_rent_period_value, "field 'mMaxRentTextView'");
    target.mMaxRentTextView = (TextView) view;

    view = finder.findRequiredView(source, R.id.text_deposit_value, "field 'mDepositTextView'");
    target.mDepositTextView = (TextView) view;

    view = finder.findRequiredView(source, R.id.text_deposit_paid_date_value, "field 'mDepositPaidDateTextView'");
    target.mDepositPaidDateTextView = (TextView) view;

    view = finder.findRequiredView(source, R.id.rent_detail_operation_container, "field 'mOperationContainerView'");
    // These container fields are typed plain View, so the cast never narrows.
    target.mOperationContainerView = (View) view;

    view = finder.findRequiredView(source, R.id.text_operation_rent_status, "field 'mOperationRentStatusTextView'");
    target.mOperationRentStatusTextView = (TextView) view;

    view = finder.findRequiredView(source, R.id.text_operation_target, "field 'mTargetTextView'");
    target.mTargetTextView = (TextView) view;

    view = finder.findRequiredView(source, R.id.btn_positive, "field 'mPositiveButton'");
    target.mPositiveButton = (Button) view;

    view = finder.findRequiredView(source, R.id.btn_negative, "field 'mNegativeButton'");
    target.mNegativeButton = (Button) view;

    view = finder.findRequiredView(source, R.id.rent_detail_notice_container, "field 'mNoticeContainerView'");
    target.mNoticeContainerView = (View) view;

    view = finder.findRequiredView(source, R.id.text_notice_rent_status, "field 'mNoticeRentStatusTextView'");
    target.mNoticeRentStatusTextView = (TextView) view;

    view = finder.findRequiredView(source, R.id.text_notice_recommend_status, "field 'mRecommendStatusTextView'");
    target.mRecommendStatusTextView = (TextView) view;

    view = finder.findRequiredView(source, R.id.iv_content_loading, "field 'mLoadingAnimView'");
    target.mLoadingAnimView = (ImageView) view;

    // Click-only ids are looked up but never stored. The listener ignores the clicked view and
    // simply calls the named method on the target.
    view = finder.findRequiredView(source, R.id.item_title_container, "method 'onItemTitleClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onItemTitleClicked();
        }
      }
    );

    view = finder.findRequiredView(source, R.id.owner_or_renter_container, "method 'onOwnerOrRenterClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onOwnerOrRenterClicked();
        }
      }
    );

    view = finder.findRequiredView(source, R.id.btn_contact_cs, "method 'onContactCSClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onContactCSClicked();
        }
      }
    );

  }

  /**
   * Clears every field that inject assigned, after the base class clears its own. The click
   * listeners set in inject are left on their views.
   */
  public static void reset(com.zalbera.isharent.ui.activity.RentDetailActivity target) {
    BaseActivity$$ViewInjector.reset(target);
    target.mItemTitleTextView = null;
    target.mOwnerOrRenterLabelTextView = null;
    target.mOwnerOrRenterNickNameTextView = null;
    target.mMaxRentTextView = null;
    target.mDepositTextView = null;
    target.mDepositPaidDateTextView = null;
    target.mOperationContainerView = null;
    target.mOperationRentStatusTextView = null;
    target.mTargetTextView = null;
    target.mPositiveButton = null;
    target.mNegativeButton = null;
    target.mNoticeContainerView = null;
    target.mNoticeRentStatusTextView = null;
    target.mRecommendStatusTextView = null;
    target.mLoadingAnimView = null;
  }
}
