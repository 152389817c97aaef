/*
 * Drives the rent detail screen for an order whose rental has ended, and the pre-order screen for
 * the same order. The rent detail binding first picks the owner's or the renter's comment status.
 * At 0 it shows the operation area with two buttons: one opens the comment screen, the other asks
 * for confirmation and then runs SkipCommentTask. Any other status shows the notice area with the
 * recorded choice. SkipCommentTask posts the skip, fetches the order again and hands the fresh
 * order back to the activity through updateRentStatus. The pre-order screen reuses
 * RenterPaidOrderHandler's static display.
 */
package com.zalbera.isharent.service.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.ItemCommentApiService;
import com.zalbera.isharent.service.api.OrderApiService;
import com.zalbera.isharent.ui.activity.CommentRentActivity;
import com.zalbera.isharent.ui.activity.PreOrderDetailActivity;
import com.zalbera.isharent.ui.activity.RentDetailActivity;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.OrderDetailResponse;

public class SysRefundedOrderHandler extends BaseOrderHandler {

    /**
     * Comment status values read here: 0 means not yet commented, 1 means recommended and -1 means
     * nothing special. Any other nonzero value still shows the notice area but leaves the
     * recommend status text as it was.
     */
    @Override
    public void onBindRentStatusInRentDetailActivity(final RentDetailActivity activity, final OrderInfo orderInfo) {

        if (isOwner(activity, orderInfo)) {
            // Only the owner's status counts in this branch; the renter branch below reads
            // getRenterCommentStatus instead.
            if (0 == orderInfo.getOwnerCommentStatus()) {
                // 未评论
                activity.getOperationContainerView().setVisibility(View.VISIBLE);
                activity.getNoticeContainerView().setVisibility(View.GONE);

                activity.getOperationRentStatusTextView().setText(R.string.lend_end_and_thanks_for_your_sharing);
                activity.getTargetTextView().setText(R.string.question_whether_this_rent_worth_recommend);
                activity.getPositiveButton().setText(R.string.action_recommend);
                activity.getNegativeButton().setVisibility(View.VISIBLE);
                activity.getNegativeButton().setText(R.string.action_nothing_special);
                activity.getPositiveButton().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The order travels as a serializable extra under the key "order_info".
                        // Request code 10000 routes the result back to RentDetailActivity's
                        // onActivityResult.
                        Intent intent = new Intent(activity, CommentRentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("order_info", orderInfo);
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, 10000);
                    }
                });
                activity.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirmation guards the skip: only the positive button starts the
                        // network request.
                        new MaterialDialog.Builder(activity)
                                .title(R.string.question_not_recommend)
                                .content(R.string.please_take_it_easy)
                                .positiveText(R.string.action_decide)
                                .negativeText(R.string.action_wrongly_tap)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        // A new task is built on every confirmation because an
                                        // AsyncTask instance can execute only once.
                                        new SkipCommentTask(activity, orderInfo).execute();
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                    }
                                })
                                .show();
                    }
                });

            } else {
                activity.getNoticeContainerView().setVisibility(View.VISIBLE);
                activity.getOperationContainerView().setVisibility(View.GONE);
                activity.getNoticeRentStatusTextView().setText(R.string.lend_end_and_thanks_for_your_sharing);
                // Neither of these cases matches an unexpected nonzero status, and the text is
                // then left unchanged.
                if (1 == orderInfo.getOwnerCommentStatus()) {
                    activity.getRecommendStatusTextView().setText(R.string.you_have_recommended_this_rent);
                } else if (-1 == orderInfo.getOwnerCommentStatus()) {
                    activity.getRecommendStatusTextView().setText(R.string.you_think_this_rent_no_special);
                }
            }
        } else {
            // Mirrors the owner branch, except the status text also reports the returned deposit
            // and the credit score used.
            if (0 == orderInfo.getRenterCommentStatus()) {
                // 未评论
                activity.getOperationContainerView().setVisibility(View.VISIBLE);
                activity.getNoticeContainerView().setVisibility(View.GONE);

                // longValue drops any fractional part of the deposit, so 199.5 would read as 199.
                // getDeposit must not return null here.
                activity.getOperationRentStatusTextView().setText(activity.getString(R.string.rent_end_your_deposit_is_returned_please_check,
                        Long.valueOf(orderInfo.getDeposit().longValue()), orderInfo.getUseCreditScore()));
                activity.getTargetTextView().setText(R.string.question_whether_this_rent_worth_recommend);
                activity.getPositiveButton().setText(R.string.action_recommend);
                activity.getNegativeButton().setVisibility(View.VISIBLE);
                activity.getNegativeButton().setText(R.string.action_nothing_special);
                activity.getPositiveButton().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, CommentRentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("order_info", orderInfo);
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, 10000);
                    }
                });
                activity.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MaterialDialog.Builder(activity)
                                .title(R.string.question_not_recommend)
                                .content(R.string.please_take_it_easy)
                                .positiveText(R.string.action_decide)
                                .negativeText(R.string.action_wrongly_tap)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        new SkipCommentTask(activity, orderInfo).execute();
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                    }
                                })
                                .show();
                    }
                });

            } else {
                activity.getNoticeContainerView().setVisibility(View.VISIBLE);
                activity.getOperationContainerView().setVisibility(View.GONE);
                activity.getNoticeRentStatusTextView().setText(activity.getString(R.string.rent_end_your_deposit_is_returned_please_check,
                        Long.valueOf(orderInfo.getDeposit().longValue()), orderInfo.getUseCreditScore()));
                if (1 == orderInfo.getRenterCommentStatus()) {
                    activity.getRecommendStatusTextView().setText(R.string.you_have_recommended_this_rent);
                } else if (-1 == orderInfo.getRenterCommentStatus()) {
                    activity.getRecommendStatusTextView().setText(R.string.you_think_this_rent_no_special);
                }
            }
        }
    }

    /**
     * Skips the comment for the current user's side and reloads the order. The code and error
     * fields carry the outcome from doInBackground to onPostExecute, whichever path produced it.
     */
    private class SkipCommentTask extends AsyncTask<Void, Void, OrderDetailResponse> {

        private RentDetailActivity mRentDetailActivity;
        private OrderInfo mOrderInfo;
        /**
         * Set from the detail response on success or from the exception on failure. onPostExecute
         * treats only 200 as success.
         */
        private int code;
        private int mRole;
        private String error = null;
        private Dialog loadingDialog;

        private SkipCommentTask(RentDetailActivity activity, OrderInfo orderInfo) {
            mRentDetailActivity = activity;
            mOrderInfo = orderInfo;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = UiNoticeUtils.notifyLoading(mRentDetailActivity, mRentDetailActivity.getString(R.string.loading_request), true);
        }

        @Override
        protected OrderDetailResponse doInBackground(Void... params) {
            ApiServiceManager apiServiceManager = ApiServiceManager.getInstance();
            ItemCommentApiService itemCommentApiService = apiServiceManager.getApiService(ItemCommentApiService.class);
            OrderApiService orderApiService = apiServiceManager.getApiService(OrderApiService.class);

            try {
                // role 1 = owner, 2 = renter
                mRole = isOwner(mRentDetailActivity, mOrderInfo) ? 1 : 2;
                // The skip call's return value is ignored; success is judged only by the detail
                // request that follows. If the skip throws, the detail request is not made.
                itemCommentApiService.skipComment(mOrderInfo.getItemId(), mOrderInfo.getOrderId(), mRole);
                // The order is fetched again so the screen shows the comment status as the server
                // now stores it, not a value patched locally.
                OrderDetailResponse orderDetailResponse = orderApiService.getOrderDetail(mOrderInfo.getOrderId());

                code = orderDetailResponse.getCode();
                error = orderDetailResponse.getError();
                return orderDetailResponse;

            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }

            // Reached only after a JSClientException. onPostExecute then gets null and relies on
            // code from the exception not being 200.
            return null;
        }

        @Override
        protected void onPostExecute(OrderDetailResponse orderDetailResponse) {
            // The loading dialog is dismissed before the branch, so it closes on success and on
            // failure alike.
            loadingDialog.dismiss();

            // A code of 200 can only come from the response path, so orderDetailResponse is
            // non-null inside this branch.
            if (code == 200) {
                // The task's order is replaced with the server copy before the activity rebinds
                // through updateRentStatus.
                mOrderInfo = orderDetailResponse.getOrderInfo();
                mRentDetailActivity.updateRentStatus(mOrderInfo);
                UiNoticeUtils.notifySuccessInfo(mRentDetailActivity, mRentDetailActivity.getString(R.string.ended_this_rent));
            } else {
                // Shows the error text taken from the response or from the exception, whichever
                // set it.
                UiNoticeUtils.notifyErrorInfo(mRentDetailActivity, error);
            }
        }
    }

    /**
     * The pre-order screen shows this order the same way RenterPaidOrderHandler shows a paid
     * order.
     */
    @Override
    public void onBindViewDataForPreOrderActivity(PreOrderDetailActivity activity, OrderInfo order) {
        RenterPaidOrderHandler.showOrderPaidInPreOrderActivity(activity, order);
    }
}
