/*
 * Renders the state where the renter did not pay and the rent was cancelled. Chat rows build their
 * tip text by hand so that a clickable two-character span, placed right after the not-paid text,
 * can open the pre-order detail screen. The pre-order screen shows the cancel-before-pay status
 * together with the order's send time and last-modified time.
 */
package com.zalbera.isharent.service.order;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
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

public class RenterPayTimeoutOrderHandler extends BaseOrderHandler {
    @Override
    public void onBindViewHolderLeftOrderInChattingMessageAdapter(final Context context, ChatMessageAdapter.ChattingMessageLeftOrderViewHolder holder,
                                                                  final AVIMOrderMessage orderMessage, UserInfo currentUserInfo, UserInfo withUserInfo) {
        String withUserName = withUserInfo.getNickname();
        boolean isOwner = isOwner(context, orderMessage.getOrder());

        // Built piece by piece so the span offset can be measured: a name or "you", then the
        // not-paid text, then the cancel text, then an extra note that only the owner sees.
        StringBuilder sb = new StringBuilder();
        sb.append(isOwner ? withUserName : context.getResources().getString(R.string.you));
        sb.append(context.getResources().getString(R.string.not_pay));

        // start is where the cancel text begins. For example, if the first two pieces total 6
        // characters, the span covers indices 6 and 7.
        int start = sb.length();

        sb.append(context.getResources().getString(R.string.rent_cancel));

        if (isOwner) {
            sb.append(context.getResources().getString(R.string.text_not_transfer_item));
        }

        SpannableString spannableString = new SpannableString(sb.toString());
        // The span needs the rent_cancel text to be at least two characters long; otherwise start
        // + 2 runs past the end and setSpan throws.
        spannableString.setSpan(new JSClickableSpan(context, R.color.js_main_green) {
            @Override
            public void onClick(View view) {
                // context is cast to Activity, so the click works only when the row was bound with
                // an Activity context.
                PreOrderDetailActivity.showOrderDetail((Activity) context, orderMessage.getOrder().getOrderId());
            }
        }, start, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.textOrderSysTips.setVisibility(View.VISIBLE);
        holder.textOrderSysTips.setText(spannableString);
        // Without LinkMovementMethod, the TextView does not pass taps on to the clickable span.
        holder.textOrderSysTips.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBindViewHolderRightOrderInChattingMessageAdapter(final Context context, ChatMessageAdapter.ChattingMessageRightOrderViewHolder holder,
                                                                   final AVIMOrderMessage orderMessage, UserInfo currentUserInfo, UserInfo withUserInfo) {
        // Same tip-building logic as the left-side row.
        String withUserName = withUserInfo.getNickname();
        boolean isOwner = isOwner(context, orderMessage.getOrder());

        StringBuilder sb = new StringBuilder();
        sb.append(isOwner ? withUserName : context.getResources().getString(R.string.you));
        sb.append(context.getResources().getString(R.string.not_pay));

        int start = sb.length();

        sb.append(context.getResources().getString(R.string.rent_cancel));

        if (isOwner) {
            sb.append(context.getResources().getString(R.string.text_not_transfer_item));
        }

        SpannableString spannableString = new SpannableString(sb.toString());
        spannableString.setSpan(new JSClickableSpan(context, R.color.js_main_green) {
            @Override
            public void onClick(View view) {
                PreOrderDetailActivity.showOrderDetail((Activity) context, orderMessage.getOrder().getOrderId());
            }
        }, start, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.textOrderSysTips.setVisibility(View.VISIBLE);
        holder.textOrderSysTips.setText(spannableString);
        holder.textOrderSysTips.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public String getOrderChatMessageOutline(Context context, AVIMOrderMessage orderMessage) {
        // The outline is plain text with no span; only the renter's display name is filled in.
        return context.getString(R.string.outline_order_not_pay, getRenterShowName(context, orderMessage.getOrder()));
    }

    @Override
    public void onBindViewDataForPreOrderActivity(final PreOrderDetailActivity activity, final OrderInfo orderInfo) {
        // Resets all views and controllers before filling, as in the paid-state renderer.
        activity.hideAllView();
        activity.hideAllController();

        Picasso.with(activity).load(ImageHelper.getUserAvatarThumb(orderInfo.getUser().getAvatar())).into(activity.getImgUserAvatar());
        activity.getTextOrderDesc().setText(activity.getString(R.string.want_to_borrow));
        activity.getTextItemTitle().setText(orderInfo.getItem().getTitle());
        activity.getTextOrderStatusInfo2().setVisibility(View.GONE);
        // Only the renter's display name is filled in; no deposit amount is shown.
        activity.getTextOrderStatusInfo().setText(activity.getString(R.string.label_cancel_before_pay, getRenterShowName(activity, orderInfo)));

        activity.getTextViewSendTime().setText(activity.getString(R.string.label_order_send_time) + TimeUtils.formatDateAndTimeAsLabel(orderInfo.getCreateTime()));
        activity.getTextViewAcceptTime().setText(activity.getString(R.string.label_order_end_time) + TimeUtils.formatDateAndTimeAsLabel(orderInfo.getModifiedTime()));

        // Shown last, after every field has been set.
        activity.showOrderView();
    }
}
