/*
 * Renders the "renter has paid the deposit" order state in chat rows, in the chat outline, on the
 * pre-order detail screen and in the rent detail screen's action area. Chat rows and the outline
 * use one status string built from the payer's name and the order's original deposit. On the rent
 * detail screen, the owner and the renter each get one positive button. That button opens a
 * confirmation dialog, and confirming runs a background task that calls the order API and then
 * fetches the order detail again. A 200 code hands the fresh order back through updateRentStatus;
 * any other code shows the error text.
 */
package com.zalbera.isharent.service.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.ChatMessageAdapter;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.event.OrderStatusChangeEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.OrderApiService;
import com.zalbera.isharent.ui.activity.PreOrderDetailActivity;
import com.zalbera.isharent.ui.activity.RentDetailActivity;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.TimeUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.AVIMOrderMessage;
import com.zalbera.isharent.vo.OrderDetailResponse;
import com.squareup.picasso.Picasso;

public class RenterPaidOrderHandler extends BaseOrderHandler {
    @Override
    public void onBindViewHolderLeftOrderInChattingMessageAdapter(Context context, ChatMessageAdapter.ChattingMessageLeftOrderViewHolder holder,
                                                                  AVIMOrderMessage orderMessage, UserInfo currentUserInfo, UserInfo withUserInfo) {
        // Falls back to a generic "other party" label when the chat partner's profile is null, so
        // the row can still be bound.
        String withUserName = withUserInfo != null ? withUserInfo.getNickname() : context.getString(R.string.other_party);
        // isOwner picks the payer. If the current user owns the item, the payer is the chat
        // partner; otherwise the payer is the current user, shown as "you".
        boolean isOwner = isOwner(context, orderMessage.getOrder());

        // Format arguments are the payer's name and then the original deposit, in that order.
        String content = context.getString(R.string.text_order_tips_renter_paid, isOwner ? withUserName : context.getString(R.string.you), orderMessage.getOrder().getOriginalDeposit());
        holder.textOrderSysTips.setVisibility(View.VISIBLE);
        holder.textOrderSysTips.setText(content);

    }

    @Override
    public void onBindViewHolderRightOrderInChattingMessageAdapter(Context context, ChatMessageAdapter.ChattingMessageRightOrderViewHolder holder,
                                                                   AVIMOrderMessage orderMessage, UserInfo currentUserInfo, UserInfo withUserInfo) {
        // Same binding as the left-side row; only the holder type differs.
        String withUserName = withUserInfo != null ? withUserInfo.getNickname() : context.getString(R.string.other_party);
        boolean isOwner = isOwner(context, orderMessage.getOrder());

        String content = context.getString(R.string.text_order_tips_renter_paid, isOwner ? withUserName : "你", orderMessage.getOrder().getOriginalDeposit());
        holder.textOrderSysTips.setVisibility(View.VISIBLE);
        holder.textOrderSysTips.setText(content);
    }

    @Override
    public String getOrderChatMessageOutline(Context context, AVIMOrderMessage orderMessage) {
        // The outline has no view to bind, and it takes the renter label from getRenterShowName
        // rather than from the isOwner branch used by the rows.
        return context.getString(R.string.text_order_tips_renter_paid, getRenterShowName(context, orderMessage.getOrder()), orderMessage.getOrder().getOriginalDeposit());
    }

    @Override
    public void onBindViewDataForPreOrderActivity(PreOrderDetailActivity activity, OrderInfo orderInfo) {
        // Delegates to the static renderer so that other handlers can show the same screen.
        showOrderPaidInPreOrderActivity(activity, orderInfo);
    }

    /**
     * Static so other handlers can reuse this layout without an instance. It hides every view and
     * controller first, then fills in the avatar, the item title and the status, shows the
     * renter-paid controls and calls showOrderView last. Without the reset, controls left over
     * from a previous state would stay visible.
     */
    public static void showOrderPaidInPreOrderActivity(final PreOrderDetailActivity activity, final OrderInfo orderInfo) {
        activity.hideAllView();
        activity.hideAllController();
        // Picasso loads the thumbnail asynchronously, so the image view may be filled in after
        // this method returns.
        Picasso.with(activity).load(ImageHelper.getUserAvatarThumb(orderInfo.getUser().getAvatar())).into(activity.getImgUserAvatar());
        activity.getTextOrderDesc().setText(activity.getString(R.string.want_to_borrow));
        activity.getTextItemTitle().setText(orderInfo.getItem().getTitle());
        // The secondary status line is not used in this state.
        activity.getTextOrderStatusInfo2().setVisibility(View.GONE);

        // Arguments are the renter's display name and then the original deposit.
        String orderStatusText = activity.getString(R.string.text_order_status_renter_paid, getRenterShowName(activity, orderInfo), orderInfo.getOriginalDeposit());
        activity.getTextOrderStatusInfo().setText(orderStatusText);
        activity.getViewCtlsInRenterPaidStatus().setVisibility(View.VISIBLE);

        // The button opens RentDetailActivity for this order, where
        // onBindRentStatusInRentDetailActivity offers the end-of-rent actions.
        activity.getBtnShowOrderDetail().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RentDetailActivity.class);
                Bundle bundle = new Bundle();
                // The order id travels under the key "order_id", and the receiving screen has to
                // read it with the same key.
                bundle.putSerializable("order_id", orderInfo.getOrderId());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        activity.getTextViewSendTime().setText(activity.getString(R.string.label_order_send_time) + TimeUtils.formatDateAndTimeAsLabel(orderInfo.getCreateTime()));
        // The end label shows the order's last-modified time, not a separate end-time field.
        activity.getTextViewAcceptTime().setText(activity.getString(R.string.label_order_end_time) + TimeUtils.formatDateAndTimeAsLabel(orderInfo.getModifiedTime()));

        // Called last, so the order view appears only after every field has been set.
        activity.showOrderView();

    }

    @Override
    public void onBindRentStatusInRentDetailActivity(final RentDetailActivity activity, final OrderInfo orderInfo) {
        // Owner and renter get the same layout with different texts and different calls: the
        // owner's confirm runs ConfirmReturnedTask, and the renter's confirm runs
        // ClaimReturnedTask.
        boolean isOwner = isOwner(activity, orderInfo);
        if (isOwner) {
            activity.getOperationContainerView().setVisibility(View.VISIBLE);
            activity.getNoticeContainerView().setVisibility(View.GONE);
            activity.getOperationRentStatusTextView().setText(R.string.renter_paid_you_can_lend_your_item);
            activity.getTargetTextView().setText(R.string.after_item_returned_please_tap_btn);
            activity.getPositiveButton().setText(R.string.action_end_lend);
            // This state offers only one action, so the negative button is hidden.
            activity.getNegativeButton().setVisibility(View.GONE);
            activity.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stands between the tap and the owner's end-rent call; its content
                    // warns that the deposit will be returned.
                    new MaterialDialog.Builder(activity)
                            .title(R.string.question_end_this_rent)
                            .content(R.string.notice_this_operation_will_return_deposit_please_make_sure_item_in_your_hand)
                            .positiveText(R.string.action_confirm_end)
                            .negativeText(R.string.action_wrongly_tap)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    // refund
                                    new ConfirmReturnedTask(activity, orderInfo).execute();

                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                }
                            }).show();
                }
            });
        } else {
            activity.getOperationContainerView().setVisibility(View.VISIBLE);
            activity.getNoticeContainerView().setVisibility(View.GONE);
            activity.getOperationRentStatusTextView().setText(R.string.deposit_paid_wish_rent_happy);
            activity.getTargetTextView().setText(R.string.once_rent_end_please_tap_btn_to_get_deposit_back);
            activity.getPositiveButton().setText(R.string.action_end_rent);
            activity.getNegativeButton().setVisibility(View.GONE);
            activity.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(activity)
                            .content(R.string.question_whether_you_returned_item)
                            .positiveText(R.string.action_confirm_end)
                            .negativeText(R.string.action_wrongly_tap)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    // 已归还
                                    new ClaimReturnedTask(activity, orderInfo).execute();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                }
                            }).show();
                }
            });
        }
    }


    /**
     * Owner-side task. It shows a loading dialog on the UI thread, calls confirmReturned and then
     * getOrderDetail in the background, and applies the result on the UI thread. The code and
     * error fields are written in doInBackground and read in onPostExecute, and AsyncTask orders
     * these two steps.
     */
    private class ConfirmReturnedTask extends AsyncTask<Void, Void, OrderDetailResponse> {
        private RentDetailActivity mRentDetailActivity;
        private Dialog loadingDialog;
        private OrderInfo mOrderInfo;
        private String error = null;
        /**
         * Starts at 0, which is not 200, so the task counts as failed unless a response or an
         * exception sets the code.
         */
        private int code;

        private ConfirmReturnedTask(RentDetailActivity rentDetailActivity, OrderInfo orderInfo) {
            mRentDetailActivity = rentDetailActivity;
            mOrderInfo = orderInfo;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = UiNoticeUtils.notifyLoading(mRentDetailActivity,
                    mRentDetailActivity.getString(R.string.loading_request), true);
        }

        @Override
        protected OrderDetailResponse doInBackground(Void... voids) {
            OrderApiService orderApiService = ApiServiceManager.getInstance().getApiService(OrderApiService.class);
            OrderDetailResponse result = null;
            try {
                // The return value of confirmReturned is not kept; success is judged only from the
                // detail fetch that follows.
                orderApiService.confirmReturned(mOrderInfo.getOrderId());

                result = orderApiService.getOrderDetail(mOrderInfo.getOrderId());

                // Success depends on the detail response's code. For example, if getOrderDetail
                // returns code 200, onPostExecute takes the success branch.
                code = result.getCode();
                error = result.getError();

            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            return result;
        }

        @Override
        protected void onPostExecute(OrderDetailResponse orderDetailResponse) {
            // Dismissed before the branch, so the dialog closes on both success and failure.
            loadingDialog.dismiss();
            // 200 is the only code treated as success; any other code shows the error message.
            if (code == 200) {
                // Swaps in the server's fresh order so that updateRentStatus redraws the screen
                // with the new state.
                mOrderInfo = orderDetailResponse.getOrderInfo();
                mRentDetailActivity.updateRentStatus(mOrderInfo);

                // The event's sender is the other party: the renter's userId when the current user
                // owns the item, and the ownerId otherwise.
                OrderStatusChangeEvent statusChangeEvent = new OrderStatusChangeEvent();
                statusChangeEvent.setOrderId(mOrderInfo.getOrderId());

                if (isOwner(mRentDetailActivity, mOrderInfo)) {
                    statusChangeEvent.setFromUserId(mOrderInfo.getUserId());
                } else {
                    statusChangeEvent.setFromUserId(mOrderInfo.getOwnerId());
                }

                UiNoticeUtils.notifySuccessInfo(mRentDetailActivity, mRentDetailActivity.getString(R.string.ended_this_rent));

            } else {
                UiNoticeUtils.notifyErrorInfo(mRentDetailActivity, error);
            }
        }
    }

    /**
     * Renter-side counterpart of ConfirmReturnedTask. It calls declareReturned instead of
     * confirmReturned, builds no status event and reports that the owner was notified.
     */
    private class ClaimReturnedTask extends AsyncTask<Void, Void, OrderDetailResponse> {
        private RentDetailActivity mRentDetailActivity;
        private Dialog loadingDialog;
        private OrderInfo mOrderInfo;
        private String error = null;
        private int code;

        private ClaimReturnedTask(RentDetailActivity rentDetailActivity, OrderInfo orderInfo) {
            mRentDetailActivity = rentDetailActivity;
            mOrderInfo = orderInfo;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = UiNoticeUtils.notifyLoading(mRentDetailActivity,
                    mRentDetailActivity.getString(R.string.loading_request), true);
        }

        @Override
        protected OrderDetailResponse doInBackground(Void... voids) {
            OrderApiService orderApiService = ApiServiceManager.getInstance().getApiService(OrderApiService.class);
            OrderDetailResponse result = null;
            try {
                // As with confirmReturned, the result is ignored, and the detail fetch that
                // follows decides success.
                orderApiService.declareReturned(mOrderInfo.getOrderId());

                result = orderApiService.getOrderDetail(mOrderInfo.getOrderId());

                code = result.getCode();
                error = result.getError();

            } catch (JSClientException e) {
                e.printStackTrace();
                code = e.getCode();
                error = e.getError();
            }
            return result;
        }

        @Override
        protected void onPostExecute(OrderDetailResponse orderDetailResponse) {
            loadingDialog.dismiss();
            // Same rule as the owner task: only code 200 refreshes the screen, and anything else
            // shows the error.
            if (code == 200) {
                mOrderInfo = orderDetailResponse.getOrderInfo();
                mRentDetailActivity.updateRentStatus(mOrderInfo);

                UiNoticeUtils.notifySuccessInfo(mRentDetailActivity, mRentDetailActivity.getString(R.string.notified_owner));

            } else {
                UiNoticeUtils.notifyErrorInfo(mRentDetailActivity, error);
            }
        }
    }
}
