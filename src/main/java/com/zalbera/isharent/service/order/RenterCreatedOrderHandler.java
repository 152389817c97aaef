/*
 * Shows and drives an order that a renter has created but the owner has not yet answered. In chat,
 * both binders show a clickable card that opens the order detail screen, with wording and
 * background chosen by bubble side. The outline text depends on whether the current user owns the
 * order. On the detail screen, an owner sees the requester's nickname and distance plus reject and
 * accept buttons, and a renter sees a waiting message plus resend and cancel buttons. Each button
 * runs an AsyncTask that shows a loading dialog, calls one OrderApiService method, and then
 * branches on the result code: 200 means success, and any other code goes to activity.showError.
 */
package com.zalbera.isharent.service.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.ChatMessageAdapter;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.OrderApiService;
import com.zalbera.isharent.ui.activity.PreOrderDetailActivity;
import com.zalbera.isharent.util.DistanceUtils;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.StringUtils;
import com.zalbera.isharent.util.TimeUtils;
import com.zalbera.isharent.util.UiNoticeUtils;
import com.zalbera.isharent.vo.AVIMOrderMessage;
import com.zalbera.isharent.vo.BasicResponse;
import com.squareup.picasso.Picasso;

public class RenterCreatedOrderHandler extends BaseOrderHandler{
    /**
     * Log tag used when an order API call throws JSClientException.
     */
    private static final String TAG = "RenterCreatedOrderHandler";



    @Override
    public void onBindViewHolderLeftOrderInChattingMessageAdapter(final Context context, ChatMessageAdapter.ChattingMessageLeftOrderViewHolder holder, final AVIMOrderMessage message, UserInfo currentUserInfo, UserInfo withUserInfo) {
        // Left bubbles use the _yours description and the 'from' background, and right bubbles use
        // the _others description and the 'to' background. The rest of the binding is the same.
        holder.layoutOrderCard.setVisibility(View.VISIBLE);
        holder.textOrderStatusDesc.setText(context.getResources().getString(R.string.text_want_to_borrow_yours));
        holder.textOrderStatusGuide.setText(context.getResources().getString(R.string.text_click_to_view_detail));
        holder.orderCardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity on click, so the adapter must be given an
                // Activity context.
                PreOrderDetailActivity.showOrderDetail((Activity)context,message.getOrder().getOrderId());
            }
        });
        holder.orderCardContainer.setBackgroundResource(R.drawable.bg_selector_chat_from_order_status_created);
    }

    @Override
    public void onBindViewHolderRightOrderInChattingMessageAdapter(final Context context, ChatMessageAdapter.ChattingMessageRightOrderViewHolder holder, final AVIMOrderMessage message, UserInfo currentUserInfo, UserInfo withUserInfo) {
        holder.layoutOrderCard.setVisibility(View.VISIBLE);
        holder.textOrderStatusDesc.setText(context.getResources().getString(R.string.text_want_to_borrow_others));
        holder.textOrderStatusGuide.setText(context.getResources().getString(R.string.text_click_to_view_detail));
        holder.orderCardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreOrderDetailActivity.showOrderDetail((Activity)context,message.getOrder().getOrderId());
            }
        });
        holder.orderCardContainer.setBackgroundResource(R.drawable.bg_selector_chat_to_order_status_created);

    }

    @Override
    public String getOrderChatMessageOutline(Context context, AVIMOrderMessage orderMessage) {
        // The owner gets the your-item wording and anyone else the others wording, and both are
        // filled with the item title.
        return isOwner(context,orderMessage.getOrder())?context.getResources().getString(R.string.text_want_to_borrow_your_what,orderMessage.getOrder().getItem().getTitle()):context.getResources().getString(R.string.text_want_to_borrow_others_what,orderMessage.getOrder().getItem().getTitle());
    }

    @Override
    public void onBindViewDataForPreOrderActivity(final PreOrderDetailActivity activity, final OrderInfo order) {
        activity.hideAllView();
        activity.hideAllController();
        Picasso.with(activity).load(ImageHelper.getUserAvatarThumb(order.getUser().getAvatar())).into(activity.getImgUserAvatar());
        activity.getTextOrderDesc().setText(activity.getString(R.string.want_to_borrow));
        activity.getTextItemTitle().setText(order.getItem().getTitle());

       // Only an owner is shown the distance to the requester. The text starts as the
       // unknown-distance label and is replaced only when both positions can be used.
       if(activity.isOwner()){
           String distanceStr = activity.getString(R.string.label_unknown_distance);
           // The check looks only at the two longitudes. If either is null, the distance is not
           // computed and the unknown-distance label stays.
           if(order.getUser().getLongitude () !=null &&
                   UserService.getInstance(activity).getLocalUserInfo().getLongitude() != null){
               UserInfo  p1= order.getUser();
               UserInfo p2= UserService.getInstance(activity).getLocalUserInfo();
               distanceStr = DistanceUtils.getDistanceString(p1.getLongitude(), p1.getLatitude(), p2.getLongitude(), p2.getLatitude());
           }
            activity.getTextOrderStatusInfo().setText(activity.getString(R.string.renter_send_order,order.getUser().getNickname(),distanceStr));
            activity.getTextOrderStatusInfo2().setText(activity.getString(R.string.if_you_want_accept));
            activity.getTextOrderStatusInfo2().setVisibility(View.VISIBLE);
            activity.getViewOwnerCtlsInRenterCreatedStatus().setVisibility(View.VISIBLE);
        }else {
            // A renter sees a waiting message with the owner's nickname. The second status line is
            // hidden because there is nothing for the renter to accept.
            activity.getTextOrderStatusInfo().setText(activity.getString(R.string.wait_for_owner_accept,order.getOwner().getNickname()));
            activity.getTextOrderStatusInfo2().setVisibility(View.GONE);
            activity.getViewRenterCtlsInRenterCreatedStatus().setVisibility(View.VISIBLE);
        }

        // Wires click listeners for the same role split as above: the owner gets reject and
        // accept, and the renter gets resend and cancel.
        if(activity.isOwner()){
            activity.getViewOwnerCtlsInRenterCreatedStatus().setVisibility(View.VISIBLE);
            // Reject asks for confirmation first. The request is sent only from onPositive, so a
            // mistaken tap costs nothing.
            activity.getBtnOwnerReject().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //confirm
                    new MaterialDialog.Builder(activity)
                            .content(R.string.text_confirm_to_reject)
                            .positiveText(R.string.btn_label_reject)
                            .negativeText(R.string.btn_label_mistake)
                            .callback(new MaterialDialog.ButtonCallback() {

                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            // The task fields carry the outcome from
                                            // doInBackground to onPostExecute. On an exception the
                                            // returned response is null, but code and error are
                                            // still set from the exception.
                                            new AsyncTask<String, Integer, BasicResponse>() {
                                                private Dialog loadingDialog;
                                                private  int code;
                                                private  String error;

                                                @Override
                                                protected void  onPreExecute(){
                                                    // The loading dialog is created on the UI thread
                                                    // before the request, and onPostExecute dismisses it
                                                    // on every branch.
                                                    loadingDialog = UiNoticeUtils.notifyLoading(activity,activity.getString(R.string.loading_request), true);
                                                }

                                                @Override
                                                protected BasicResponse doInBackground(final String... args) {
                                                    BasicResponse response = null;
                                                    try {
                                                        // A JSClientException is caught here, so a failed
                                                        // call ends in onPostExecute with the exception's
                                                        // code and error instead of crashing the task.
                                                        response = ApiServiceManager.getInstance().getApiService(OrderApiService.class).rejectOrder(order.getOrderId());
                                                        code = response.getCode();
                                                        error = response.getError();
                                                    } catch (JSClientException e) {
                                                        code = e.getCode();
                                                        error = e.getError();
                                                        Log.e(TAG, "API Connection error:"+e.getError(),e);
                                                    }
                                                    return response;
                                                }

                                                @Override
                                                protected void onPostExecute(final BasicResponse basicResponse) {
                                                    super.onPostExecute(basicResponse);
                                                    loadingDialog.dismiss();
                                                    // After a successful reject the activity refreshes
                                                    // and stays open, so the user sees the order's new
                                                    // state.
                                                    if (code == 200) {
                                                        UiNoticeUtils.notifySuccessInfo(activity, activity.getString(R.string.text_rejected));
                                                        activity.refresh();
                                                    } else {
                                                        activity.showError(error);
                                                    }
                                                }

                                            }.execute();
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                        }

                                    }

                            ).show();


                }
            });

            // Accept has no confirmation dialog, so the request starts right on the tap.
            activity.getBtnOwnerAccept().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AsyncTask<String, Integer, BasicResponse>() {
                        private Dialog loadingDialog;
                        private  int code;
                        private  String error;
                        @Override
                        protected void  onPreExecute(){
                            loadingDialog = UiNoticeUtils.notifyLoading(activity,activity.getString(R.string.loading_request), true);
                        }

                        @Override
                        protected BasicResponse doInBackground(final String... args) {
                            BasicResponse response = null;
                            try {
                                response = ApiServiceManager.getInstance().getApiService(OrderApiService.class).acceptOrder(order.getOrderId());
                                code = response.getCode();
                                error = response.getError();
                            } catch (JSClientException e) {
                                code = e.getCode();
                                error = e.getError();
                                Log.e(TAG, "API Connection error:"+e.getError(),e);
                            }
                            return response;
                        }

                        @Override
                        protected void onPostExecute(final BasicResponse basicResponse) {
                            super.onPostExecute(basicResponse);
                            loadingDialog.dismiss();
                            if (code == 200) {
                                UiNoticeUtils.notifySuccessInfo(activity,activity.getString(R.string.text_agreed));
                                // onPostExecute runs on the main thread, so this Handler posts
                                // there. The activity finishes 1000 ms after the success notice is
                                // shown.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                       activity.finish();
                                    }
                                }, 1000);
                            } else if (code == 419) {
                                // Code 419 gets its own dialog instead of showError. For example,
                                // a 419 with a blank error shows the text_you_have_borrow_to_other
                                // string, while a 419 with a server message shows that message.
                                String  showError = StringUtils.isNotBlank(error)?error:activity.getString(R.string.text_you_have_borrow_to_other);
                                //show dialog
                                new MaterialDialog.Builder(activity)
                                        .content(showError)
                                        .positiveText(R.string.i_know).show();
                            } else {
                                activity.showError(error);
                            }
                        }

                    }.execute();

                }
            });
        }else {
            // Resend is shown only to the renter. On code 200 it closes the screen after the same
            // 1000 ms delay as accept, and any other code goes to showError.
            activity.getBtnRenterResendOrder().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AsyncTask<String, Integer, BasicResponse>() {
                        private Dialog loadingDialog;
                        private  int code;
                        private  String error;
                        @Override
                        protected void  onPreExecute(){
                            loadingDialog = UiNoticeUtils.notifyLoading(activity,activity.getString(R.string.loading_request), true);
                        }

                        @Override
                        protected BasicResponse doInBackground(final String... args) {
                            BasicResponse response = null;
                            try {
                                response = ApiServiceManager.getInstance().getApiService(OrderApiService.class).resendOrder(order.getOrderId());
                                code = response.getCode();
                                error = response.getError();
                            } catch (JSClientException e) {
                                code = e.getCode();
                                error = e.getError();
                                Log.e(TAG, "API Connection error:"+e.getError(),e);
                            }
                            return response;
                        }

                        @Override
                        protected void onPostExecute(final BasicResponse basicResponse) {
                            // Here the loading dialog is dismissed before the super call, unlike
                            // the owner tasks. Either order leaves the dialog closed before the
                            // result is shown.
                            loadingDialog.dismiss();
                            super.onPostExecute(basicResponse);
                            if (code == 200) {
                                UiNoticeUtils.notifySuccessInfo(activity, activity.getString(R.string.resend_order_success));
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        activity.finish();
                                    }
                                }, 1000);
                            }else{
                                activity.showError(error);
                            }

                        }

                    }.execute();

                }
            });


            // Cancel is confirmed through a dialog, like reject. The positive button starts the
            // request and the negative one only closes the dialog.
            activity.getBtnRenterCancel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(activity)
                            .content(R.string.text_confirm_to_cancel)
                            .positiveText(R.string.btn_label_cancel)
                            .negativeText(R.string.btn_label_mistake)
                            .callback(new MaterialDialog.ButtonCallback() {

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    new AsyncTask<String, Integer, BasicResponse>() {
                                        private Dialog loadingDialog;
                                        private  int code;
                                        private  String error;

                                        @Override
                                        protected void  onPreExecute(){

                                            loadingDialog = UiNoticeUtils.notifyLoading(activity,activity.getString(R.string.loading_request), true);
                                        }

                                        @Override
                                        protected BasicResponse doInBackground(final String... args) {
                                            BasicResponse response = null;
                                            try {
                                                // cancelOrderBeforeAccept is the cancel call used in
                                                // this created state, before the owner has accepted.
                                                response = ApiServiceManager.getInstance().getApiService(OrderApiService.class).cancelOrderBeforeAccept(order.getOrderId());
                                                code = response.getCode();
                                                error = response.getError();
                                            } catch (JSClientException e) {
                                                code = e.getCode();
                                                error = e.getError();
                                                Log.e(TAG, "API Connection error:"+e.getError(),e);
                                            }
                                            return response;
                                        }

                                        @Override
                                        protected void onPostExecute(final BasicResponse basicResponse) {
                                            loadingDialog.dismiss();
                                            super.onPostExecute(basicResponse);
                                            if (code == 200) {
                                                UiNoticeUtils.notifySuccessInfo(activity, activity.getString(R.string.text_canceled));
                                                // A successful cancel refreshes the screen instead
                                                // of finishing it, so the activity can show the
                                                // order's new status.
                                                activity.refresh();
                                            } else {
                                                activity.showError(error);
                                            }

                                        }

                                    }.execute();


                                }

                                // Choosing the negative button sends no request.
                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                }

                            }

                    ).show();



                }
            });
        }

       // The send time is the label string followed by the order's createTime formatted by
       // TimeUtils. showOrderView runs last, after every branch above has filled its views.
       activity.getTextViewSendTime().setText(activity.getString(R.string.label_order_send_time)+TimeUtils.formatDateAndTimeAsLabel(order.getCreateTime()));
       activity.showOrderView();

    }
}
