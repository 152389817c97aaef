/*
 * Drives the finished-rental screen where each side may rate the rental, plus the pre-order detail
 * view of the same order. The rent-status binder picks the owner's or renter's comment status;
 * status 0 shows the operation panel with a recommend button that opens CommentRentActivity and a
 * nothing-special button that, after a confirmation dialog, runs SkipCommentTask. Any other status
 * shows the notice panel with the recorded choice. SkipCommentTask shows a loading dialog, posts
 * the skip and refetches the order off the UI thread, then on code 200 pushes the refreshed order
 * back into the activity and sets RESULT_OK.
 */
package com.zalbera.isharent.service.order;

import android.app.Activity;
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

public class OwnerReturnConfirmedOrderHandler extends BaseOrderHandler {

    /**
     * Exactly one of the operation and notice containers ends up visible in every branch, so the
     * two panels never overlap.
     */
    @Override
    public void onBindRentStatusInRentDetailActivity(final RentDetailActivity activity, final OrderInfo orderInfo) {

        // The role decides which status field is read: ownerCommentStatus when isOwner holds,
        // renterCommentStatus otherwise; 0 means no choice yet, 1 recommended, -1 nothing special.
        if(isOwner(activity,orderInfo)){
            if(orderInfo.getOwnerCommentStatus()==0){
                //出租人可以给租借人一个评价
                activity.getOperationContainerView().setVisibility(View.VISIBLE);
                activity.getNoticeContainerView().setVisibility(View.GONE);

                activity.getOperationRentStatusTextView().setText(R.string.lend_end_and_thanks_for_your_sharing);
                activity.getTargetTextView().setText(R.string.question_whether_this_rent_worth_recommend);

                activity.getPositiveButton().setText(R.string.action_recommend);
                // The owner branch forces the negative button visible; the renter branch below
                // sets only its text and leaves its visibility as it already is.
                activity.getNegativeButton().setVisibility(View.VISIBLE);
                activity.getNegativeButton().setText(R.string.action_nothing_special);

                //推荐此次租借
                activity.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(activity, CommentRentActivity.class);

                        Bundle bundle = new Bundle();
                        // CommentRentActivity receives the whole order serialized under the key
                        // "order_info".
                        bundle.putSerializable("order_info", orderInfo);
                        intent.putExtras(bundle);

                        // Request code 10000 is the tag the activity's result callback gets back
                        // for this comment screen.
                        activity.startActivityForResult(intent, 10000);
                    }
                });

                //此次租借没有什么特别的
                activity.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The confirmation dialog is the only way to skip: its positive button
                        // starts the task, its negative button just closes the dialog with no
                        // request sent.
                        new MaterialDialog.Builder(activity)
                                .title(R.string.question_not_recommend)
                                .content(R.string.please_take_it_easy)
                                .positiveText(R.string.action_decide)
                                .negativeText(R.string.action_wrongly_tap)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        // A new task is built per confirmation because an
                                        // AsyncTask instance can be executed only once.
                                        new SkipCommentTask(activity,orderInfo).execute();
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                    }
                                }).show();

                    }
                });
            }else{
                //已经评论过了
                activity.getNoticeContainerView().setVisibility(View.VISIBLE);
                activity.getOperationContainerView().setVisibility(View.GONE);

                activity.getNoticeRentStatusTextView().setText(R.string.lend_end_and_thanks_for_your_sharing);

                // Statuses other than 1 and -1 leave the recommend text as it was.
                if(orderInfo.getOwnerCommentStatus()== 1){
                    activity.getRecommendStatusTextView().setText(R.string.you_have_recommended_this_rent);
                }else if(orderInfo.getOwnerCommentStatus() == -1){
                    activity.getRecommendStatusTextView().setText(R.string.you_think_this_rent_no_special);
                }
            }

        }else{
            // Same flow as the owner branch, but keyed on renterCommentStatus and with the
            // deposit-return message in place of the sharing thanks.
            if(orderInfo.getRenterCommentStatus()==0){
                //租借人可以给出租人一条评论
                activity.getOperationContainerView().setVisibility(View.VISIBLE);
                activity.getNoticeContainerView().setVisibility(View.GONE);

                activity.getOperationRentStatusTextView().setText(R.string.rent_end_your_deposit_will_be_returned_in_two_days);
                activity.getTargetTextView().setText(R.string.question_whether_this_rent_worth_recommend);

                activity.getPositiveButton().setText(R.string.action_recommend);
                activity.getNegativeButton().setText(R.string.action_nothing_special);

                //推荐此次租借
                activity.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(activity, CommentRentActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("order_info", orderInfo);
                        intent.putExtras(bundle);

                        // Shares request code 10000 with the owner branch, so one result handler
                        // covers both roles.
                        activity.startActivityForResult(intent, 10000);
                    }
                });

                //此次租借没有什么特别的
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
                                        // Passes the same order captured by this binder; the task
                                        // recomputes the role itself.
                                        new SkipCommentTask(activity,orderInfo).execute();
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                    }
                                }).show();

                    }
                });
            }else{
                //已经评论过了
                activity.getNoticeContainerView().setVisibility(View.VISIBLE);
                activity.getOperationContainerView().setVisibility(View.GONE);

                // The notice panel repeats the deposit-return message after the renter has already
                // chosen.
                activity.getNoticeRentStatusTextView().setText(R.string.rent_end_your_deposit_will_be_returned_in_two_days);

                // As in the owner branch, only 1 and -1 change the recommend text.
                if(orderInfo.getRenterCommentStatus()== 1){
                    activity.getRecommendStatusTextView().setText(R.string.you_have_recommended_this_rent);
                }else if(orderInfo.getRenterCommentStatus() == -1){
                    activity.getRecommendStatusTextView().setText(R.string.you_think_this_rent_no_special);
                }
            }
        }

    }

    @Override
    public void onBindViewDataForPreOrderActivity(PreOrderDetailActivity activity, OrderInfo order) {

        // Renders exactly as a paid order does by delegating to RenterPaidOrderHandler.
        RenterPaidOrderHandler.showOrderPaidInPreOrderActivity(activity,order);
    }


    /**
     * Non-static inner task, so each instance also holds the enclosing handler. onPreExecute and
     * onPostExecute run on the UI thread and doInBackground on a worker; fields written on the
     * worker are read after it returns.
     */
    private class SkipCommentTask extends AsyncTask<Void,Void,OrderDetailResponse> {
        private String error = null;
        /**
         * Stays 0 until doInBackground sets it from the response or the exception; only 200 counts
         * as success.
         */
        private int code;

        private Dialog loadingDialog;
        private RentDetailActivity mRentDetailActivity;
        private OrderInfo mOrderInfo;
        /**
         * Set in doInBackground to 1 when isOwner holds and 2 otherwise, matching the role
         * argument the skip call expects.
         */
        private int mRole;//1-出租人、2-租借人

        private SkipCommentTask(RentDetailActivity activity,OrderInfo orderInfo){
            this.mRentDetailActivity = activity;
            this.mOrderInfo = orderInfo;
        }

        @Override
        protected void onPreExecute() {

            // The loading dialog is created before the background work starts and must be
            // dismissed in onPostExecute on every outcome.
            loadingDialog = UiNoticeUtils.notifyLoading(mRentDetailActivity,mRentDetailActivity.getString(R.string.loading_request),true);
        }

        @Override
        protected OrderDetailResponse doInBackground(Void... params) {

            ApiServiceManager manager = ApiServiceManager.getInstance();

            ItemCommentApiService commentApiService = manager.getApiService(ItemCommentApiService.class);
            OrderApiService orderApiService = manager.getApiService(OrderApiService.class);
            OrderDetailResponse response = null;
            try{
                mRole = BaseOrderHandler.isOwner(mRentDetailActivity,mOrderInfo)?1:2;
                // The skip call is sent first and the order is refetched afterwards, so the
                // refreshed order reflects the new comment status.
                commentApiService.skipComment(mOrderInfo.getItemId(),mOrderInfo.getOrderId(),mRole);
                response = orderApiService.getOrderDetail(mOrderInfo.getOrderId());
                // code and error come from the detail response, so success is judged by the
                // refetch, not by the skip call.
                code = response.getCode();
                error = response.getError();
            }catch (JSClientException e){
                e.printStackTrace();
                error = e.getError();
                code = e.getCode();
            }

            return response;
        }

        @Override
        protected void onPostExecute(OrderDetailResponse result) {

            // Dismissed before branching so the loading dialog closes on both success and error.
            loadingDialog.dismiss();
            if(code == 200){
                //刷新本地的状态
                mOrderInfo = result.getOrderInfo();

                // Re-runs the status rendering with the refreshed order, which now carries a
                // non-zero comment status and so shows the notice panel.
                mRentDetailActivity.updateRentStatus(mOrderInfo);

                UiNoticeUtils.notifySuccessInfo(mRentDetailActivity,mRentDetailActivity.getString(R.string.ended_this_rent));

                // RESULT_OK tells whichever screen opened this activity that the order changed.
                mRentDetailActivity.setResult(Activity.RESULT_OK);
            }else{
                // error is the response's or exception's message and may be null if neither
                // supplied one.
                UiNoticeUtils.notifyErrorInfo(mRentDetailActivity,error);
            }
        }
    }
}
