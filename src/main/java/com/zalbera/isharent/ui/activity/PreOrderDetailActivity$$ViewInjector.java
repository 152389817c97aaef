/*
 * Binds the views of PreOrderDetailActivity's layout to its fields and later clears them, as
 * ButterKnife does for a class with @InjectView fields. inject first lets the base class bind its
 * own views. It then looks up each id in the source and stores the result, casting to ImageView,
 * TextView, Button or CheckBox where the field needs it. reset mirrors this: it delegates to the
 * base class and then nulls every field that inject set. inject must run after the layout has been
 * set, because every lookup is required to succeed.
 */
package com.zalbera.isharent.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalbera.isharent.R;

/**
 * Named after the activity with a $$ViewInjector suffix in the same package, which is how
 * ButterKnife finds the injector for a class at runtime; it holds only static methods.
 */
public class PreOrderDetailActivity$$ViewInjector {
  /**
   * finder decides where views are searched, source is the object searched (the activity itself
   * here) and target receives the fields. Each findRequiredView call throws if its id is absent
   * and puts the quoted field description in the message, so a layout lacking any of these 27 ids
   * fails inside this method.
   */
  public static void inject(ButterKnife.Finder finder, final PreOrderDetailActivity target, Object source) {
    // Runs first so the fields declared in BaseActivity are bound before this class's own; without
    // it those inherited fields would stay null.
    BaseActivity$$ViewInjector.inject(finder, target, source);

    View view;
    // The first nine lookups fill plain View fields, so they need no cast; they are the section
    // containers and the per-status controller groups that the activity toggles by visibility.
    view = finder.findRequiredView(source, R.id.loading_container, "field 'mViewLoading'");
    target.mViewLoading = view;
    view = finder.findRequiredView(source, R.id.layout_pre_order_header, "field 'mViewOrderHeader'");
    target.mViewOrderHeader = view;
    view = finder.findRequiredView(source, R.id.layout_pre_order_controller_container, "field 'mViewOrderCtlsContainer'");
    target.mViewOrderCtlsContainer = view;
    view = finder.findRequiredView(source, R.id.layout_pre_order_info, "field 'mViewOrderInfo'");
    target.mViewOrderInfo = view;
    view = finder.findRequiredView(source, R.id.renter_controllers_in_renter_created_status, "field 'mViewRenterCtlsInRenterCreatedStatus'");
    target.mViewRenterCtlsInRenterCreatedStatus = view;
    view = finder.findRequiredView(source, R.id.owner_controllers_in_renter_created_status, "field 'mViewOwnerCtlsInRenterCreatedStatus'");
    target.mViewOwnerCtlsInRenterCreatedStatus = view;
    view = finder.findRequiredView(source, R.id.renter_controllers_in_owner_accept_status, "field 'mViewRenterCtlsInOwnerAcceptedStatus'");
    target.mViewRenterCtlsInOwnerAcceptedStatus = view;
    view = finder.findRequiredView(source, R.id.controllers_in_renter_paid_status, "field 'mViewCtlsInRenterPaidStatus'");
    target.mViewCtlsInRenterPaidStatus = view;
    view = finder.findRequiredView(source, R.id.owner_controllers_in_owner_accept_status, "field 'mViewOwnerCtlsInOwnerAcceptStatus'");
    target.mViewOwnerCtlsInOwnerAcceptStatus = view;
    view = finder.findRequiredView(source, R.id.riv_user_avatar, "field 'mImgUserAvatar'");
    // From here each view is cast to the field's declared type, so a layout that used another
    // widget class under one of these ids throws ClassCastException here instead of later.
    target.mImgUserAvatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_order_status_desc, "field 'mTextOrderDesc'");
    target.mTextOrderDesc = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_item_title, "field 'mTextItemTitle'");
    target.mTextItemTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_order_status_info, "field 'mTextOrderStatusInfo'");
    target.mTextOrderStatusInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_order_status_info_2, "field 'mTextOrderStatusInfo2'");
    target.mTextOrderStatusInfo2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_renter_resend_order, "field 'mBtnRenterResendOrder'");
    target.mBtnRenterResendOrder = (Button) view;
    view = finder.findRequiredView(source, R.id.text_hint_your_credit_score, "field 'mTextYourCreditScore'");
    target.mTextYourCreditScore = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_renter_cancel, "field 'mBtnRenterCancel'");
    target.mBtnRenterCancel = (Button) view;
    view = finder.findRequiredView(source, R.id.btn_owner_reject, "field 'mBtnOwnerReject'");
    target.mBtnOwnerReject = (Button) view;
    view = finder.findRequiredView(source, R.id.btn_owner_agree, "field 'mBtnOwnerAccept'");
    target.mBtnOwnerAccept = (Button) view;
    view = finder.findRequiredView(source, R.id.btn_action_owner_decline, "field 'mBtnOwnerDecline'");
    target.mBtnOwnerDecline = (Button) view;
    view = finder.findRequiredView(source, R.id.btn_show_order_detail, "field 'mBtnShowOrderDetail'");
    target.mBtnShowOrderDetail = (Button) view;
    view = finder.findRequiredView(source, R.id.check_box_use_credit_score, "field 'mCheckBoxUseCreditScore'");
    target.mCheckBoxUseCreditScore = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.btn_action_renter_cancel_after_owner_accept, "field 'mBtnRenterCancelAfterOwnerAccept'");
    target.mBtnRenterCancelAfterOwnerAccept = (Button) view;
    view = finder.findRequiredView(source, R.id.btn_renter_pay, "field 'mBtnRenterPay'");
    target.mBtnRenterPay = (Button) view;
    view = finder.findRequiredView(source, R.id.text_order_send_time, "field 'mTextViewSendTime'");
    target.mTextViewSendTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_order_accept_time, "field 'mTextViewAcceptTime'");
    target.mTextViewAcceptTime = (TextView) view;
    // The loading animation image is bound last, but onCreate builds its loading helper from it
    // right after injection, so it must be set by the time inject returns.
    view = finder.findRequiredView(source, R.id.iv_content_loading, "field 'mLoadingAnimView'");
    target.mLoadingAnimView = (ImageView) view;
  }

  /**
   * Undoes inject so the activity holds no references into a view tree it no longer uses; the base
   * class is reset first, in the same order that inject uses.
   */
  public static void reset(PreOrderDetailActivity target) {
    BaseActivity$$ViewInjector.reset(target);

    // Every field set by inject is nulled here; a field added to inject without a matching line
    // here would keep its view reachable after reset.
    target.mViewLoading = null;
    target.mViewOrderHeader = null;
    target.mViewOrderCtlsContainer = null;
    target.mViewOrderInfo = null;
    target.mViewRenterCtlsInRenterCreatedStatus = null;
    target.mViewOwnerCtlsInRenterCreatedStatus = null;
    target.mViewRenterCtlsInOwnerAcceptedStatus = null;
    target.mViewCtlsInRenterPaidStatus = null;
    target.mViewOwnerCtlsInOwnerAcceptStatus = null;
    target.mImgUserAvatar = null;
    target.mTextOrderDesc = null;
    target.mTextItemTitle = null;
    target.mTextOrderStatusInfo = null;
    target.mTextOrderStatusInfo2 = null;
    target.mBtnRenterResendOrder = null;
    target.mTextYourCreditScore = null;
    target.mBtnRenterCancel = null;
    target.mBtnOwnerReject = null;
    target.mBtnOwnerAccept = null;
    target.mBtnOwnerDecline = null;
    target.mBtnShowOrderDetail = null;
    target.mCheckBoxUseCreditScore = null;
    target.mBtnRenterCancelAfterOwnerAccept = null;
    target.mBtnRenterPay = null;
    target.mTextViewSendTime = null;
    target.mTextViewAcceptTime = null;
    target.mLoadingAnimView = null;
  }
}
