/*
 * Shows a renter-cancelled order in two places: as a system tip inside a chat bubble and as the
 * status section of the order detail screen. Both chat binders build the same tip and make its
 * tail a link that opens the order detail screen. The outline string and the detail screen both
 * name the renter through getRenterShowName. The detail binder resets the screen, fills the
 * avatar, item title, cancel status and send time, and then reveals the order view.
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

public class RenterCancelOrderHandler extends BaseOrderHandler {
    @Override
    public void onBindViewHolderLeftOrderInChattingMessageAdapter(final Context context, ChatMessageAdapter.ChattingMessageLeftOrderViewHolder holder, final AVIMOrderMessage message, UserInfo currentUserInfo, UserInfo withUserInfo) {
        String nickName = withUserInfo.getNickname();
        boolean isOwner = isOwner(context, message.getOrder());
        //根据不同发送人在不同聊天窗口显示不同的信息
        String orderTips = context.getResources().getString(R.string.text_order_tips_renter_cancel, !isOwner ? "你" : nickName);
        SpannableString sst = new SpannableString(orderTips);
        //添加订单详情跳转链接
        sst.setSpan(new JSClickableSpan(context, R.color.js_main_green) {
            @Override
            public void onClick(View widget) {
                // The click casts the context to Activity, so this binder needs an Activity
                // context.
                PreOrderDetailActivity.showOrderDetail((Activity) context, message.getOrder().getOrderId());
            }
        }, orderTips.length() - 4, orderTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.textOrderSysTips.setVisibility(View.VISIBLE);
        holder.textOrderSysTips.setText(sst);
        // Without LinkMovementMethod the TextView would draw the span but never pass touches to
        // its onClick.
        holder.textOrderSysTips.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBindViewHolderRightOrderInChattingMessageAdapter(final Context context, ChatMessageAdapter.ChattingMessageRightOrderViewHolder holder, final AVIMOrderMessage message, UserInfo currentUserInfo, UserInfo withUserInfo) {
        String nickName = withUserInfo.getNickname();
        boolean isOwner = isOwner(context, message.getOrder());
        //根据不同发送人在不同聊天窗口显示不同的信息
        String orderTips = context.getResources().getString(R.string.text_order_tips_renter_cancel, !isOwner ? "你" : nickName);
        SpannableString sst = new SpannableString(orderTips);
        //添加订单详情跳转链接
        sst.setSpan(new JSClickableSpan(context, R.color.js_main_green) {
            @Override
            public void onClick(View widget) {
                PreOrderDetailActivity.showOrderDetail((Activity) context, message.getOrder().getOrderId());
            }
        }, orderTips.length() - 4, orderTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.textOrderSysTips.setVisibility(View.VISIBLE);
        holder.textOrderSysTips.setText(sst);
        holder.textOrderSysTips.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public String getOrderChatMessageOutline(Context context, AVIMOrderMessage orderMessage) {
        return context.getString(R.string.outline_order_renter_cancel, getRenterShowName(context, orderMessage.getOrder()));
    }

    @Override
    public void onBindViewDataForPreOrderActivity(PreOrderDetailActivity activity, OrderInfo order) {
        // Clears the screen through hideAllView and hideAllController before filling it, and calls
        // showOrderView only after every field is set.
        activity.hideAllView();
        activity.hideAllController();
        Picasso.with(activity).load(ImageHelper.getUserAvatarThumb(order.getUser().getAvatar())).into(activity.getImgUserAvatar());
        activity.getTextOrderDesc().setText(activity.getString(R.string.want_to_borrow));
        activity.getTextItemTitle().setText(order.getItem().getTitle());
        // A cancelled order shows one status sentence, so the second status line is hidden.
        activity.getTextOrderStatusInfo2().setVisibility(View.GONE);
        activity.getTextOrderStatusInfo().setText(activity.getString(R.string.label_has_cancel, getRenterShowName(activity, order)));
        activity.getTextViewSendTime().setText(activity.getString(R.string.label_order_send_time) + TimeUtils.formatDateAndTimeAsLabel(order.getCreateTime()));
        activity.showOrderView();
    }
}
