/*
 * Renders the order state tied to the owner-rejected strings as a chat tip, a chat-list outline
 * and a pre-order detail view. The chat tip is a two-argument format string whose arguments swap
 * between the partner's nickname and a fixed literal depending on isOwner, and whose last four
 * characters become a link to the order detail screen. The detail binder clears the screen, then
 * shows avatar, item title, a status line naming both owner and renter, and the send time.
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

public class OwnerRejectedOrderHandler extends BaseOrderHandler {


    @Override
    public void onBindViewHolderLeftOrderInChattingMessageAdapter(final Context context, ChatMessageAdapter.ChattingMessageLeftOrderViewHolder holder, final AVIMOrderMessage message, UserInfo currentUserInfo, UserInfo withUserInfo) {

        String nickName = withUserInfo.getNickname();
        boolean isOwner = isOwner(context, message.getOrder());

        // The two arguments mirror each other: when isOwner holds they are (literal, nickname),
        // otherwise (nickname, literal), so the same template reads correctly from either side.
        String message1 = context.getResources().getString(R.string.text_order_tips_owner_rejected,isOwner?"\u4f60":nickName,isOwner?nickName:"\u4f60");

        SpannableString string = new SpannableString(message1);
        // The link spans the final four characters, e.g. [14, 18) for an 18-character tip; a tip
        // shorter than four characters makes setSpan throw. The click needs context to be an
        // Activity.
        string.setSpan(new JSClickableSpan(context, R.color.js_main_green) {
            @Override
            public void onClick(View widget) {
                //进入订单详情页面
                PreOrderDetailActivity.showOrderDetail((Activity) context,message.getOrder().getOrderId());
            }
        }, message1.length()-4, message1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.textOrderSysTips.setVisibility(View.VISIBLE);
        holder.textOrderSysTips.setText(string);
        // LinkMovementMethod is what makes the clickable span receive taps.
        holder.textOrderSysTips.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Identical to the left-bubble binder apart from the holder type, so both must change
     * together.
     */
    @Override
    public void onBindViewHolderRightOrderInChattingMessageAdapter(final Context context,final ChatMessageAdapter.ChattingMessageRightOrderViewHolder holder, final AVIMOrderMessage message, UserInfo currentUserInfo, UserInfo withUserInfo) {

        String nickName = withUserInfo.getNickname();
        boolean isOwner = isOwner(context, message.getOrder());

        String message1 = context.getResources().getString(R.string.text_order_tips_owner_rejected,isOwner?"\u4f60":nickName,isOwner?nickName:"\u4f60");

        SpannableString spannableString = new SpannableString(message1);
        spannableString.setSpan(new JSClickableSpan(context, R.color.js_main_green) {
            @Override
            public void onClick(View widget) {
                //进入订单详情页面
                PreOrderDetailActivity.showOrderDetail((Activity) context,message.getOrder().getOrderId());
            }
        }, message1.length()-4, message1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.textOrderSysTips.setVisibility(View.VISIBLE);
        holder.textOrderSysTips.setText(spannableString);
        holder.textOrderSysTips.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public String getOrderChatMessageOutline(Context context,AVIMOrderMessage orderMessage) {
        OrderInfo orderInfo = orderMessage.getOrder();

        // The outline names only the renter, while the detail status below names owner and renter.
        return context.getString(R.string.outline_order_owner_reject, getRenterShowName(context,orderInfo));
    }

    @Override
    public void onBindViewDataForPreOrderActivity(PreOrderDetailActivity activity, OrderInfo order) {

        // Clears all views and controls so nothing from an earlier order state remains;
        // showOrderView runs last to reveal the filled fields.
        activity.hideAllView();
        activity.hideAllController();

        Picasso.with(activity).load(ImageHelper.getUserAvatarThumb(order.getUser().getAvatar())).into(activity.getImgUserAvatar());

        activity.getTextOrderDesc().setText(activity.getString(R.string.want_to_borrow));
        activity.getTextItemTitle().setText(order.getItem().getTitle());

        activity.getTextOrderStatusInfo2().setVisibility(View.GONE);

        // label_has_reject receives owner first, renter second; swapping them would swap the names
        // in the status line.
        activity.getTextOrderStatusInfo().setText(activity.getString(R.string.label_has_reject,getOwnerShowName(activity,order),getRenterShowName(activity,order)));

        // Shows the creation time after the send-time label; this state sets no end time.
        activity.getTextViewSendTime().setText(activity.getString(R.string.label_order_send_time) + TimeUtils.formatDateAndTimeAsLabel(order.getCreateTime()));

        activity.showOrderView();
    }

}
