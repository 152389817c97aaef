/*
 * Renders the order state tied to the owner-decline-after-accept strings in three places: a system
 * tip inside a chat bubble, a one-line outline for chat lists, and the pre-order detail screen.
 * Both chat binders fill the same format string with either the chat partner's nickname or a fixed
 * literal, chosen by the inherited isOwner check, then turn the tip's last two characters into a
 * link that opens the order detail screen. The detail binder hides every view and control, fills
 * avatar, item title, status and send time, then reveals the order view.
 */
package com.zalbera.isharent.service.order;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.ChatMessageAdapter;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.ui.activity.PreOrderDetailActivity;
import com.zalbera.isharent.ui.widget.JSClickableSpan;
import com.zalbera.isharent.util.ImageHelper;
import com.zalbera.isharent.util.TimeUtils;
import com.zalbera.isharent.vo.AVIMOrderMessage;
import com.squareup.picasso.Picasso;

/**
 * Overrides only the chat, outline and pre-order detail hooks, so any other hook keeps whatever
 * BaseOrderHandler does.
 */
public class OwnerDeclineAfterAcceptOrderHandler extends BaseOrderHandler {

    @Override
    public void onBindViewHolderLeftOrderInChattingMessageAdapter(final Context context, ChatMessageAdapter.ChattingMessageLeftOrderViewHolder holder, final AVIMOrderMessage message, UserInfo currentUserInfo, UserInfo withUserInfo) {

        String nickName = withUserInfo.getNickname();
        boolean isOwner = isOwner(context, message.getOrder());
        // owner starts as the partner's nickname and is swapped for a fixed literal when isOwner
        // holds; the format string takes it as its single argument.
        String owner = nickName;

        if (isOwner) {
            owner = "\u4f60";
        }
        String message1 = context.getResources().getString(R.string.text_order_tips_owner_decline_after_accept,owner);

        SpannableString string = new SpannableString(message1);
        // The span covers [length-2, length), so a 14-character tip links characters 12 and 13; a
        // tip shorter than 2 characters gives a negative start and setSpan throws. The click casts
        // context to Activity, so this binder must be given an Activity context.
        string.setSpan(new JSClickableSpan(context, R.color.js_main_green) {
            @Override
            public void onClick(View widget) {
                //进入订单详情页面
                PreOrderDetailActivity.showOrderDetail((Activity) context,message.getOrder().getOrderId());
            }
        }, message1.length()-2, message1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.textOrderSysTips.setVisibility(View.VISIBLE);
        holder.textOrderSysTips.setText(string);
        // Without LinkMovementMethod the TextView does not route touches to the span, so the link
        // would be coloured but never fire.
        holder.textOrderSysTips.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Same steps as the left-bubble binder with only the holder type differing; a change to the
     * tip text or span range has to be made in both.
     */
    @Override
    public void onBindViewHolderRightOrderInChattingMessageAdapter(final Context context, ChatMessageAdapter.ChattingMessageRightOrderViewHolder holder, final AVIMOrderMessage message, UserInfo currentUserInfo, UserInfo withUserInfo) {

        String nickName = withUserInfo.getNickname();
        boolean isOwner = isOwner(context, message.getOrder());
        String owner = nickName;

        if (isOwner) {
            owner = "\u4f60";
        }
        String message1 = context.getResources().getString(R.string.text_order_tips_owner_decline_after_accept,owner);

        SpannableString string = new SpannableString(message1);
        string.setSpan(new JSClickableSpan(context, R.color.js_main_green) {
            @Override
            public void onClick(View widget) {
                //进入订单详情页面
                PreOrderDetailActivity.showOrderDetail((Activity) context,message.getOrder().getOrderId());
            }
        }, message1.length()-2, message1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.textOrderSysTips.setVisibility(View.VISIBLE);
        holder.textOrderSysTips.setText(string);
        holder.textOrderSysTips.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public String getOrderChatMessageOutline(Context context,AVIMOrderMessage orderMessage) {
        OrderInfo orderInfo = orderMessage.getOrder();

        // The outline names the owner through getOwnerShowName rather than the nickname-or-literal
        // choice used in the chat tip.
        return context.getString(R.string.outline_order_owner_decline_after_accept, getOwnerShowName(context,orderInfo));
    }

    @Override
    public void onBindViewDataForPreOrderActivity(PreOrderDetailActivity activity, OrderInfo order) {

        // Hiding everything first keeps views shown by a previously bound order state from staying
        // visible; showOrderView at the end reveals only what was filled in here.
        activity.hideAllView();
        activity.hideAllController();

        // The avatar is the order's user thumbnail, loaded asynchronously by Picasso into the
        // avatar view.
        Picasso.with(activity).load(ImageHelper.getUserAvatarThumb(order.getUser().getAvatar())).into(activity.getImgUserAvatar());

        activity.getTextOrderDesc().setText(activity.getString(R.string.want_to_borrow));
        activity.getTextItemTitle().setText(order.getItem().getTitle());

        activity.getTextOrderStatusInfo2().setVisibility(View.GONE);

        activity.getTextOrderStatusInfo().setText(activity.getString(R.string.text_order_status_owner_decline, getOwnerShowName(activity,order)));

        // Only the send time is shown, as the label followed by the formatted creation time; no
        // end time is set for this state.
        activity.getTextViewSendTime().setText(activity.getString(R.string.label_order_send_time) + TimeUtils.formatDateAndTimeAsLabel(order.getCreateTime()));

        activity.showOrderView();
    }
}
