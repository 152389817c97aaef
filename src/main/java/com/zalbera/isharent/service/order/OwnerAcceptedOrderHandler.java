/*
 * Renders orders in which the owner has accepted a rental request and the renter still has to pay:
 * the chat card on both sides, the outline for the conversation list, and the pre-order detail
 * screen. On that screen the owner gets a decline button. The renter gets a cancel button and a
 * pay button whose amount is reduced by available credit score. Each of the three order API calls
 * runs in an AsyncTask: onPreExecute shows a loading dialog, doInBackground records a code and an
 * error, and onPostExecute treats only code 200 as success. A completed payment switches the
 * screen to the paid view, posts a sticky OrderStatusChangeEvent and finishes the activity one
 * second later.
 */
package com.zalbera.isharent.service.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.ChatMessageAdapter;
import com.zalbera.isharent.entity.AlipayResult;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.event.OrderStatusChangeEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.OrderApiService;
import com.zalbera.isharent.ui.activity.PreOrderDetailActivity;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.TimeUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.AVIMOrderMessage;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.PayResponse;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class OwnerAcceptedOrderHandler extends BaseOrderHandler {

    private static final String TAG = "OwnerAcceptedOrderHandler";

    /**
     * Left-side card: the text tells the viewer the item is lent to them and asks for payment. A
     * tap opens the detail screen for a result with request code 20001, so the RESULT_OK set after
     * a successful payment comes back to the chat screen.
     */
    @Override
    public void onBindViewHolderLeftOrderInChattingMessageAdapter(final Context context, ChatMessageAdapter.ChattingMessageLeftOrderViewHolder holder, final AVIMOrderMessage orderMessage, UserInfo currentUserInfo, UserInfo withUserInfo) {
        holder.layoutOrderCard.setVisibility(View.VISIBLE);
        holder.textOrderStatusDesc.setText(context.getResources().getString(R.string.text_allow_to_lend_you));
        holder.textOrderStatusGuide.setText(context.getResources().getString(R.string.text_please_pay));

        holder.orderCardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context is cast to Activity, so the adapter must be given an Activity
                // context or the tap throws ClassCastException.
                PreOrderDetailActivity.showOrderDetailForResult((Activity) context, orderMessage.getOrder().getOrderId(), 20001);
            }
        });
        holder.orderCardContainer.setBackgroundResource(R.drawable.bg_selector_chat_from_order_status_agreed);
    }

    /**
     * Right-side card: the wording says the item is lent to the other party. The detail screen is
     * started without a result, so nothing is reported back here.
     */
    @Override
    public void onBindViewHolderRightOrderInChattingMessageAdapter(final Context context, ChatMessageAdapter.ChattingMessageRightOrderViewHolder holder, final AVIMOrderMessage orderMessage, UserInfo currentUserInfo, UserInfo withUserInfo) {
        holder.layoutOrderCard.setVisibility(View.VISIBLE);
        holder.textOrderStatusDesc.setText(context.getResources().getString(R.string.text_allow_to_lend_other));
        holder.textOrderStatusGuide.setText(context.getResources().getString(R.string.text_please_pay));

        holder.orderCardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreOrderDetailActivity.showOrderDetail((Activity) context, orderMessage.getOrder().getOrderId());
            }
        });
        holder.orderCardContainer.setBackgroundResource(R.drawable.bg_selector_chat_to_order_status_agreed);
    }


    /**
     * Owners get the "lent to other" wording and everyone else gets "lent to you". The item title
     * is passed as the format argument, so the order and its item must both be non-null.
     */
    @Override
    public String getOrderChatMessageOutline(Context context, AVIMOrderMessage orderMessage) {
        return isOwner(context, orderMessage.getOrder())
                ? context.getResources().getString(R.string.text_allow_to_lend_other_what, orderMessage.getOrder().getItem().getTitle())
                : context.getResources().getString(R.string.text_allow_to_lend_you_what, orderMessage.getOrder().getItem().getTitle())
                ;
    }

    /**
     * Rebuilds the whole pre-order screen for this status. It first hides every view and
     * controller. It then fills the header, the role-specific status text, the controls and the
     * times. showOrderView is called last, after all fields are set.
     */
    @Override
    public void onBindViewDataForPreOrderActivity(final PreOrderDetailActivity activity, final OrderInfo orderInfo) {
        activity.hideAllView();

        // 隐藏所有控制区
        activity.hideAllController();

        // 显示租用者头像
        Picasso.with(activity)
                .load(ImageHelper.getUserAvatarThumb(orderInfo.getUser().getAvatar()))
                .into(activity.getImgUserAvatar());
        // 订单头部详情
        activity.getTextOrderDesc().setText(activity.getString(R.string.want_to_borrow));
        // The header shows the renter's avatar and the item title whoever is viewing, because both
        // sides look at the same request.
        activity.getTextItemTitle().setText(orderInfo.getItem().getTitle());
        // 订单状态与流程介绍
        if(activity.isOwner()) {
            // The owner's text names the renter, and the timeout rule line is made visible for
            // both roles.
            activity.getTextOrderStatusInfo().setText(activity.getString(R.string.you_accept_and_wait_pay, orderInfo.getUser().getNickname()));
            activity.getTextOrderStatusInfo2().setText(activity.getString(R.string.rent_rule_pay_timeout));
            activity.getTextOrderStatusInfo2().setVisibility(View.VISIBLE);
        } else {
            // The renter's text shows the original deposit before any credit reduction, as the
            // second format argument after the owner's nickname.
            activity.getTextOrderStatusInfo().setText(activity.getString(R.string.owner_accept_and_should_pay, orderInfo.getOwner().getNickname(), orderInfo.getOriginalDeposit()));
            activity.getTextOrderStatusInfo2().setText(activity.getString(R.string.rent_rule_pay_timeout));
            activity.getTextOrderStatusInfo2().setVisibility(View.VISIBLE);
        }

        // 显示操作控件区
        // 拥有者操作
        if(activity.isOwner()) {
            // Only the owner's control group for this status is shown; hideAllController above has
            // already hidden the others.
            activity.getViewOwnerCtlsInOwnerAcceptStatus().setVisibility(View.VISIBLE);
            // Declining goes through a confirmation dialog. Only the positive button starts the
            // request, and the negative callback is intentionally empty.
            activity.getBtnOwnerDecline().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 弹出确认对话框
                    new MaterialDialog.Builder(activity)
                            .content(R.string.text_confirm_to_reject_after_accept)
                            .positiveText(R.string.btn_label_reject)
                            .negativeText(R.string.btn_label_mistake)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // code and error are fields written in doInBackground and read
                                    // in onPostExecute; AsyncTask makes background writes visible
                                    // to the UI-thread callbacks.
                                    new AsyncTask<String, Integer, BasicResponse>() {

                                        private int code;
                                        private String error;
                                        private Dialog loadingDialog;

                                        @Override
                                        protected void onPreExecute() {
                                            loadingDialog = UiNoticeUtils.notifyLoading(activity, activity.getString(R.string.loading_request), false);
                                        }

                                        @Override
                                        protected BasicResponse doInBackground(String... strings) {
                                            // If the API throws, resp stays null. onPostExecute
                                            // only reads code and error, so a null response still
                                            // reaches the error branch.
                                            BasicResponse resp = null;
                                            try {
                                                OrderApiService apiService = ApiServiceManager.getInstance().getApiService(OrderApiService.class);
                                                resp = apiService.rejectAfterAccept(orderInfo.getOrderId());
                                                code = resp.getCode();
                                                error = resp.getError();
                                            } catch (JSClientException e) {
                                                code = e.getCode();
                                                error = e.getError();
                                                Log.e(TAG, "API连接异常:" + e.getError(), e);
                                            }
                                            return resp;
                                        }

                                        @Override
                                        protected void onPostExecute(BasicResponse basicResponse) {
                                            super.onPostExecute(basicResponse);
                                            // The loading dialog is dismissed before branching, so
                                            // it closes on both success and failure.
                                            loadingDialog.dismiss();
                                            // Only code 200 counts as success. Any other code,
                                            // including one taken from a JSClientException, shows
                                            // the recorded error text.
                                            if(code == 200) {
                                                // 已拒绝
                                                // 刷新订单视图
                                                activity.refresh();
                                                UiNoticeUtils.notifySuccessInfo(activity, activity.getString(R.string.text_rejected));
                                            } else {
                                                activity.showError(error);
                                            }
                                        }
                                    }.execute();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {

                                }
                            }).show();
                }
            });
        } else {
            // 非拥有者操作
            activity.getViewRenterCtlsInOwnerAcceptedStatus().setVisibility(View.VISIBLE);

            // 设置付款信息
            //自动选择可用的积分
            final double needPay = Math.max(0, orderInfo.getOriginalDeposit()-orderInfo.getUser().getAvailableCreditScore());
            // needPay and canReduce split the deposit into cash and credit. With a deposit of 300
            // and 120 credit, needPay = max(0, 180) = 180 and canReduce = min(300, 120) = 120.
            // With 500 credit, needPay floors at 0 and canReduce caps at 300. For non-negative
            // inputs the two always add up to the deposit.
            final double canReduce = Math.min(orderInfo.getOriginalDeposit(), orderInfo.getUser().getAvailableCreditScore());
            // The (int) cast truncates, so 120.7 reducible credit is shown as 120. The label shows
            // the total credit score next to the part that can be applied to this deposit.
            activity.getTextYourCreditScore().setText(activity.getString(R.string.text_hint_your_credit_score, orderInfo.getUser().getCreditScore(), (int)canReduce));
            // The pay label starts at the credit-reduced price, which matches the checkbox being
            // checked just below.
            activity.getBtnRenterPay().setText(activity.getString(R.string.btn_label_pay, needPay));
            // The listener is attached before setChecked(true) so that, if the box was unchecked,
            // that call fires it and stores the credit amount on the activity. If the box was
            // already checked, no change event fires.
            activity.getCheckBoxUseCreditScore().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if(checked) {
                        // intValue truncates the boxed Double, so only whole credit points are
                        // recorded.
                        Double useCreditScore = Math.min(orderInfo.getOriginalDeposit(), orderInfo.getUser().getAvailableCreditScore());
                        activity.setUseCreditScore(useCreditScore.intValue());
                        activity.getBtnRenterPay().setText(activity.getString(R.string.btn_label_pay, needPay));
                    } else {
                        // Unchecking applies no credit and restores the label to the full original
                        // deposit.
                        activity.setUseCreditScore(0);
                        activity.getBtnRenterPay().setText(activity.getString(R.string.btn_label_pay, orderInfo.getOriginalDeposit()));
                    }
                }
            });
            // The available credits start chosen, so the box agrees with the label above.
            activity.getCheckBoxUseCreditScore().setChecked(true);

            // 设置取消租用事件处理
            activity.getBtnRenterCancelAfterOwnerAccept().setOnClickListener(new View.OnClickListener() {
                // Cancelling after acceptance follows the same confirm-then-AsyncTask pattern as
                // the owner's decline, but calls cancelOrderAfterAccept.
                @Override
                public void onClick(View view) {
                    new MaterialDialog.Builder(activity)
                            .title(R.string.question_confirm_to_cancel_rent)
                            .content(R.string.text_confirm_to_cancel_after_owner_accept)
                            .positiveText(R.string.btn_label_cancel)
                            .negativeText(R.string.btn_label_mistake)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    new AsyncTask<String, Integer, BasicResponse>() {
                                        private int code;
                                        private String error;
                                        private Dialog loadingDialog;

                                        @Override
                                        protected void onPreExecute() {
                                            loadingDialog = UiNoticeUtils.notifyLoading(activity, activity.getString(R.string.loading_request), true);
                                        }

                                        @Override
                                        protected BasicResponse doInBackground(String... strings) {
                                            BasicResponse resp = null;
                                            try {
                                                OrderApiService apiService = ApiServiceManager.getInstance().getApiService(OrderApiService.class);
                                                // The order id is the only argument; the server
                                                // works out the resulting state.
                                                resp = apiService.cancelOrderAfterAccept(orderInfo.getOrderId());
                                                code = resp.getCode();
                                                error = resp.getError();
                                            } catch (JSClientException e) {
                                                code = e.getCode();
                                                error = e.getError();
                                                Log.e(TAG, "API连接异常:" + e.getError(), e);
                                            }
                                            return resp;
                                        }

                                        @Override
                                        protected void onPostExecute(BasicResponse basicResponse) {
                                            super.onPostExecute(basicResponse);
                                            loadingDialog.dismiss();
                                            // On code 200 the activity is refreshed and a
                                            // "canceled" notice is shown; otherwise the stored
                                            // error text is shown.
                                            if(code == 200) {
                                                // 已取消
                                                // 刷新订单视图
                                                activity.refresh();
                                                UiNoticeUtils.notifySuccessInfo(activity, activity.getString(R.string.text_canceled));
                                            } else {
                                                activity.showError(error);
                                            }
                                        }
                                    }.execute();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    // 取消则什么都不做
                                }
                            }).show();
                }
            });

            // 设置支付宝付款事件处理
            activity.getBtnRenterPay().setOnClickListener(new View.OnClickListener() {
                // Payment has two stages. First the server call payForOrder records the credit
                // used and may return Alipay order info; then, if that info is present, the Alipay
                // SDK is invoked.
                @Override
                public void onClick(View view) {
                    // 发起付款请求
                    new AsyncTask<Void, Void, PayResponse>() {

                        private String error = null;
                        private int code;
                        private Dialog loadingDialog;
                        @Override
                        protected void onPreExecute() {
                            loadingDialog = UiNoticeUtils.notifyLoading(activity, activity.getString(R.string.loading_request), true);
                        }

                        @Override
                        protected PayResponse doInBackground(Void... voids) {
                            OrderApiService orderApiService = ApiServiceManager.getInstance().getApiService(OrderApiService.class);
                            PayResponse payResponse = null;
                            try {
                                //自动选择可用的积分
                                final Double canUseCreditScore = Math.min(orderInfo.getOriginalDeposit(), orderInfo.getUser().getAvailableCreditScore());
                                // The credit sent is recomputed from the order and the checkbox's
                                // current state, not read from the value stored on the activity.
                                // An unchecked box sends 0 credit.
                                final int useCreditScore = (activity.getCheckBoxUseCreditScore().isChecked() ? canUseCreditScore.intValue() : 0);
                                // "alipay" is passed as the payment channel together with the
                                // whole credit points to apply.
                                payResponse = orderApiService.payForOrder(orderInfo.getOrderId(), "alipay", useCreditScore);
                                code = payResponse.getCode();
                                error = payResponse.getError();
                            } catch (JSClientException e) {
                                e.printStackTrace();
                                code = e.getCode();
                                error = e.getError();
                            }
                            return payResponse;
                        }

                        @Override
                        protected void onPostExecute(final PayResponse result) {
                            loadingDialog.dismiss();
                            // Any non-200 code, whether from the server or from an exception,
                            // falls through to the error notice at the bottom.
                            if(code == 200) {
                                // 直接发起支付宝支付请求
                                if(result.getAliPayInfo()!=null) {
                                    // PayTask.pay is synchronous and must not run on the UI
                                    // thread, so it gets its own AsyncTask. This task has no
                                    // loading dialog and no error capture.
                                    new AsyncTask<Void, Void, String>() {

                                        @Override
                                        protected String doInBackground(Void... voids) {
                                            PayTask alipay = new PayTask(activity);
                                            // 调用支付接口
                                            String resultStr = alipay.pay(result.getAliPayInfo().getPayInfo());
                                            return resultStr
                                                    ;
                                        }

                                        @Override
                                        protected void onPostExecute(String resultStr) {
                                            // The raw SDK string is parsed into AlipayResult. This
                                            // local named result shadows the outer PayResponse
                                            // result inside this callback.
                                            AlipayResult result = new AlipayResult(resultStr);
                                            String resultStatus = result.getResultStatus();

                                            // 判断resultStatus 为9000则代表支付成功
                                            if (TextUtils.equals(resultStatus, "9000")) {
                                                UiNoticeUtils.notifySuccessInfo(activity, activity.getString(R.string.pay_succeed));
                                                // 切换为已支付状态
                                                RenterPaidOrderHandler.showOrderPaidInPreOrderActivity(activity, orderInfo);

                                                // 发布状态变更事件
                                                final OrderStatusChangeEvent event = new OrderStatusChangeEvent();
                                                event.setOrderId(orderInfo.getOrderId());
                                                // fromUserId is set to the other party's id: the
                                                // renter's id if the viewer owns the order,
                                                // otherwise the owner's id. In this renter branch
                                                // that is normally the owner.
                                                if(isOwner(activity, orderInfo))
                                                    event.setFromUserId(orderInfo.getUserId());
                                                else
                                                    event.setFromUserId(orderInfo.getOwnerId());
                                                // postSticky keeps the last event in EventBus, so a
                                                // subscriber that registers later, such as the
                                                // screen being returned to, still receives it.
                                                EventBus.getDefault().postSticky(event);

                                                // 延迟1s后退出该Activity
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Handler() was created on the UI thread in
                                                        // onPostExecute, so this runs on the main thread.
                                                        // RESULT_OK reaches the caller that used request
                                                        // code 20001.
                                                        activity.setResult(Activity.RESULT_OK);
                                                        activity.finish();
                                                    }
                                                }, 1000);

                                            } else {
                                                // 判断resultStatus 为非“9000”则代表可能支付失败
                                                // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                                                if (TextUtils.equals(resultStatus, "8000")) {
                                                    UiNoticeUtils.notifyErrorInfo(activity, activity.getString(R.string.pay_result_is_confirming));
                                                } else {
                                                    // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                                                    UiNoticeUtils.notifyErrorInfo(activity, activity.getString(R.string.pay_failed));
                                                }
                                            }
                                        }
                                    }.execute();
                                } else {
                                    // 使用了100%的信用积分直接支付成功
                                    UiNoticeUtils.notifySuccessInfo(activity, activity.getString(R.string.pay_succeed));
                                    // 切换为已支付状态
                                    RenterPaidOrderHandler.showOrderPaidInPreOrderActivity(activity, orderInfo);

                                    // 发布状态变更事件
                                    final OrderStatusChangeEvent event = new OrderStatusChangeEvent();
                                    // This is the same event and exit sequence as the Alipay
                                    // success path; here the server response alone counts as a
                                    // completed payment.
                                    event.setOrderId(orderInfo.getOrderId());
                                    if(isOwner(activity, orderInfo))
                                        event.setFromUserId(orderInfo.getUserId());
                                    else
                                        event.setFromUserId(orderInfo.getOwnerId());
                                    EventBus.getDefault().postSticky(event);

                                    // 延迟1s后退出该Activity
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.setResult(Activity.RESULT_OK);
                                            activity.finish();
                                        }
                                    }, 1000);
                                }
                            }
                            else {
                                // error comes either from the server response or from the caught
                                // exception, whichever set code.
                                UiNoticeUtils.notifyErrorInfo(activity, error);
                            }
                        }

                    }.execute();
                }
            });
        }

        // 显示发送时间
        activity.getTextViewSendTime().setText(activity.getString(R.string.label_order_send_time) + TimeUtils.formatDateAndTimeAsLabel(orderInfo.getCreateTime()));
        // 显示接受时间
        activity.getTextViewAcceptTime().setText(activity.getString(R.string.label_order_accept_time) + TimeUtils.formatDateAndTimeAsLabel(orderInfo.getAcceptTime()));
        // 显示订单其他详情
        activity.showOrderView();
    }
}
