/*
 * Renders a renter-cancelled-before-payment order as a chat tip, a chat-list outline and a
 * pre-order detail view. The chat tip is assembled piece by piece so the start index of the cancel
 * text is known, and the first two characters from there become a link to the order detail screen;
 * the owner's tip gets an extra suffix. The detail binder clears the screen, shows avatar, title,
 * a status naming the renter, and both the send and end times.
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

public class RenterCancelBeforePayOrderHandler extends BaseOrderHandler {

    @Override
    public void onBindViewHolderLeftOrderInChattingMessageAdapter(final Context context, ChatMessageAdapter.ChattingMessageLeftOrderViewHolder holder, final AVIMOrderMessage message, UserInfo currentUserInfo, UserInfo withUserInfo) {

        String nickName = withUserInfo.getNickname();
        boolean isOwner = isOwner(context, message.getOrder());

        // The tip is built in parts to record where the cancel text begins: prefix is the nickname
        // when isOwner holds, otherwise R.string.you, followed by not_pay; with a 6-character
        // prefix, start is 6 and the link covers [6, 8).
        StringBuilder sb = new StringBuilder();
        sb.append(isOwner?nickName:context.getResources().getString(R.string.you)).append(context.getResources().getString(R.string.not_pay));
        int start = sb.length();
        sb.append(context.getResources().getString(R.string.rent_cancel));
        // The owner-only suffix is appended after start is fixed, so it lengthens the tip without
        // shifting the link.
        if (isOwner) {
            sb.append(context.getResources().getString(R.string.text_not_transfer_item));//for owner
        }

        SpannableString string = new SpannableString(sb.toString());

        // Links the first two characters of the cancel text; rent_cancel must be at least two
        // characters or setSpan throws. The click casts context to Activity.
        string.setSpan(new JSClickableSpan(context, R.color.js_main_green) {
            @Override
            public void onClick(View widget) {
                //进入订单详情页面
                PreOrderDetailActivity.showOrderDetail((Activity) context,message.getOrder().getOrderId());
            }
        }, start, start+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.textOrderSysTips.setVisibility(View.VISIBLE);
        holder.textOrderSysTips.setText(string);
        // LinkMovementMethod lets the span receive taps inside the TextView.
        holder.textOrderSysTips.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Same assembly as the left-bubble binder with a different holder type; index logic has to
     * stay in step in both.
     */
    @Override
    public void onBindViewHolderRightOrderInChattingMessageAdapter(final Context context, ChatMessageAdapter.ChattingMessageRightOrderViewHolder holder, final AVIMOrderMessage message, UserInfo currentUserInfo, UserInfo withUserInfo) {

        String nickName = withUserInfo.getNickname();
        boolean isOwner = isOwner(context, message.getOrder());

        StringBuilder sb = new StringBuilder();
        sb.append(isOwner?nickName:context.getResources().getString(R.string.you)).append(context.getResources().getString(R.string.not_pay));
        int start = sb.length();
        sb.append(context.getResources().getString(R.string.rent_cancel));
        if (isOwner) {
            sb.append(context.getResources().getString(R.string.text_not_transfer_item));//for owner
        }

        SpannableString string = new SpannableString(sb.toString());

        string.setSpan(new JSClickableSpan(context, R.color.js_main_green) {
            @Override
            public void onClick(View widget) {
                //进入订单详情页面
                PreOrderDetailActivity.showOrderDetail((Activity) context,message.getOrder().getOrderId());
            }
        }, start, start+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.textOrderSysTips.setVisibility(View.VISIBLE);
        holder.textOrderSysTips.setText(string);
        holder.textOrderSysTips.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public String getOrderChatMessageOutline(Context context,AVIMOrderMessage orderMessage) {

        OrderInfo orderInfo = orderMessage.getOrder();

        // The outline names the renter through getRenterShowName, independent of which side is
        // viewing.
        return context.getString(R.string.outline_order_not_pay, getRenterShowName(context,orderInfo));
    }

    @Override
    public void onBindViewDataForPreOrderActivity(PreOrderDetailActivity activity, OrderInfo order) {

        // Clears views left visible by earlier order states before filling this one; showOrderView
        // reveals the result.
        activity.hideAllView();
        activity.hideAllController();

        Picasso.with(activity).load(ImageHelper.getUserAvatarThumb(order.getUser().getAvatar())).into(activity.getImgUserAvatar());

        activity.getTextOrderDesc().setText(activity.getString(R.string.want_to_borrow));
        activity.getTextItemTitle().setText(order.getItem().getTitle());

        activity.getTextOrderStatusInfo2().setVisibility(View.GONE);

        // The status line names only the renter, who cancelled before payment.
        activity.getTextOrderStatusInfo().setText(activity.getString(R.string.label_cancel_before_pay,getRenterShowName(activity,order)));

        activity.getTextViewSendTime().setText(activity.getString(R.string.label_order_send_time) + TimeUtils.formatDateAndTimeAsLabel(order.getCreateTime()));
        // Unlike the other states' detail views, this one also shows an end time, taken from the
        // order's last modification time.
        activity.getTextViewAcceptTime().setText(activity.getString(R.string.label_order_end_time) + TimeUtils.formatDateAndTimeAsLabel(order.getModifiedTime()));

        activity.showOrderView();
    }
}
