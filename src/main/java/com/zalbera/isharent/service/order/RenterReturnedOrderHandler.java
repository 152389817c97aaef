/*
 * Handles the state where the renter has declared the item returned. Chat rows stay empty, and the
 * pre-order screen reuses the paid-state layout. On the rent detail screen, the owner can confirm
 * receipt, which runs ConfirmReturnedTask to end the rent and then posts a sticky
 * OrderStatusChangeEvent. The owner can also raise a problem through a customer-service menu. The
 * renter sees only a notice and no buttons.
 */
package com.zalbera.isharent.service.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.zalbera.isharent.ui.activity.UserCommunicationActivity;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.AVIMOrderMessage;
import com.zalbera.isharent.vo.OrderDetailResponse;

import de.greenrobot.event.EventBus;

public class RenterReturnedOrderHandler extends BaseOrderHandler {
    /**
     * Leaves the holder untouched, so this state adds no tip to chat rows.
     */
    @Override
    public void onBindViewHolderLeftOrderInChattingMessageAdapter(Context context, ChatMessageAdapter.ChattingMessageLeftOrderViewHolder holder,
                                                                  AVIMOrderMessage orderMessage, UserInfo currentUserInfo, UserInfo withUserInfo) {

    }

    @Override
    public void onBindViewHolderRightOrderInChattingMessageAdapter(Context context, ChatMessageAdapter.ChattingMessageRightOrderViewHolder holder,
                                                                   AVIMOrderMessage orderMessage, UserInfo currentUserInfo, UserInfo withUserInfo) {

    }

    @Override
    public void onBindViewDataForPreOrderActivity(PreOrderDetailActivity activity, OrderInfo orderInfo) {
        // Reuses the paid-state screen as it is.
        RenterPaidOrderHandler.showOrderPaidInPreOrderActivity(activity, orderInfo);
    }

    @Override
    public void onBindRentStatusInRentDetailActivity(final RentDetailActivity activity, final OrderInfo orderInfo) {
        boolean isOwner = isOwner(activity, orderInfo);
        if (isOwner) {
            activity.getOperationContainerView().setVisibility(View.VISIBLE);
            activity.getNoticeContainerView().setVisibility(View.GONE);
            // String.format puts the renter's nickname into the placeholder, so
            // orderInfo.getUser() must not be null here.
            activity.getOperationRentStatusTextView().setText(String.format(activity.getString(R.string.who_returned_your_item_and_want_get_deposit_back),
                    orderInfo.getUser().getNickname()));
            activity.getTargetTextView().setText(R.string.question_please_confirm_received_item);
            activity.getPositiveButton().setText(R.string.action_received_and_end_lend);
            // Unlike the paid state, both buttons are used here, and the negative one opens the
            // problem menu.
            activity.getNegativeButton().setText(R.string.action_no_and_has_problem);
            activity.getNegativeButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 联系客服
                    new MaterialDialog.Builder(activity)
                            .items(R.array.connect_cs_operation)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence text) {
                                    // which is the zero-based index into
                                    // R.array.connect_cs_operation: 0 opens a chat, 1 opens the
                                    // dialer, and any other value does nothing. The order of the
                                    // array entries must match these cases.
                                    switch (which) {
                                        case 0:
                                            // 发起聊天
                                            UserCommunicationActivity.createWithUserId(activity, "14585", "客服小助手", 0);
                                            break;
                                        case 1:
                                            // 打开拨号界面
                                            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4001234567"));
                                            activity.startActivity(dialIntent);
                                            break;
                                    }
                                }
                            }).show();
                }
            });

            activity.getPositiveButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
            // The renter gets only the notice container until the owner confirms; the operation
            // container is hidden.
            activity.getNoticeContainerView().setVisibility(View.VISIBLE);
            activity.getOperationContainerView().setVisibility(View.GONE);
            activity.getNoticeRentStatusTextView().setText(R.string.after_owner_confirmed_will_return_your_deposit);
        }
    }

    /**
     * Same flow as the ConfirmReturnedTask in RenterPaidOrderHandler: confirmReturned, then
     * getOrderDetail, with code 200 as the only success. It also posts the status event.
     */
    private class ConfirmReturnedTask extends AsyncTask<Void, Void, OrderDetailResponse> {
        private RentDetailActivity mRentDetailActivity;
        private Dialog loadingDialog;
        private OrderInfo mOrderInfo;
        private String error = null;
        private int code;

        private ConfirmReturnedTask(RentDetailActivity activity, OrderInfo orderInfo) {
            mRentDetailActivity = activity;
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
                // The call's result is not kept; the detail response that follows decides success.
                orderApiService.confirmReturned(mOrderInfo.getOrderId());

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
            // Closes on both outcomes, before the code is checked.
            loadingDialog.dismiss();
            if (code == 200) {
                mOrderInfo = orderDetailResponse.getOrderInfo();
                mRentDetailActivity.updateRentStatus(mOrderInfo);

                OrderStatusChangeEvent statusChangeEvent = new OrderStatusChangeEvent();
                statusChangeEvent.setOrderId(mOrderInfo.getOrderId());

                // fromUserId names the counterpart: the renter when the current user is the owner,
                // and the owner otherwise.
                if (isOwner(mRentDetailActivity, mOrderInfo)) {
                    statusChangeEvent.setFromUserId(mOrderInfo.getUserId());
                } else {
                    statusChangeEvent.setFromUserId(mOrderInfo.getOwnerId());
                }

                // A sticky post keeps this event in EventBus, so a subscriber that registers later
                // still receives it.
                EventBus.getDefault().postSticky(statusChangeEvent);

                UiNoticeUtils.notifySuccessInfo(mRentDetailActivity, mRentDetailActivity.getString(R.string.ended_this_rent));

            } else {
                UiNoticeUtils.notifyErrorInfo(mRentDetailActivity, error);
            }
        }
    }
}
