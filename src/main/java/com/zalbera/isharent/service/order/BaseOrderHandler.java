/*
 * Supplies empty defaults for every OrderHandler callback, so a status-specific subclass overrides
 * only the screens it renders, and returns null for the chat outline. It also offers static
 * helpers that decide whether the logged-in user owns an order and pick display names from that.
 * Both name helpers branch on isOwner, and a user who is not the owner is treated as the renter.
 */
package com.zalbera.isharent.service.order;

import android.content.Context;

import com.zalbera.isharent.R;
import com.zalbera.isharent.adapter.ChatMessageAdapter;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.service.UserService;
import com.zalbera.isharent.ui.activity.PreOrderDetailActivity;
import com.zalbera.isharent.ui.activity.RentDetailActivity;
import com.zalbera.isharent.vo.AVIMOrderMessage;

public abstract class BaseOrderHandler implements OrderHandler {

    /**
     * Compares the local user's id with the order's owner id using Long.equals, so boxed ids match
     * by value. A null local id gives false, and so does a null owner id, because equals(null) is
     * false.
     */
    public static boolean isOwner(Context context, OrderInfo orderInfo) {
        UserService userService = UserService.getInstance(context);
        Long userId = userService.getLocalUserInfo().getUserId();
        return userId!=null && userId.equals(orderInfo.getOwnerId());
    }

    public static String getOwnerShowName(Context context, OrderInfo orderInfo) {
        return isOwner(context, orderInfo)
                ? context.getResources().getString(R.string.you)
                : orderInfo.getOwner().getNickname();
    }

    /**
     * This mirrors getOwnerShowName: the owner sees the renter's nickname, and anyone else sees
     * the localized "you" for the renter side.
     */
    public static String getRenterShowName(Context context, OrderInfo orderInfo) {
        return isOwner(context, orderInfo)
                ? orderInfo.getUser().getNickname()
                : context.getResources().getString(R.string.you);
    }

    @Override
    public void onBindViewHolderLeftOrderInChattingMessageAdapter(Context context, ChatMessageAdapter.ChattingMessageLeftOrderViewHolder holder, AVIMOrderMessage orderMessage, UserInfo currentUserInfo, UserInfo withUserInfo) {

    }

    @Override
    public void onBindViewHolderRightOrderInChattingMessageAdapter(Context context, ChatMessageAdapter.ChattingMessageRightOrderViewHolder holder, AVIMOrderMessage orderMessage, UserInfo currentUserInfo, UserInfo withUserInfo) {

    }

    @Override
    public String getOrderChatMessageOutline(Context context, AVIMOrderMessage orderMessage) {
        // A null outline marks the message as not handled by this handler.
        return null;
    }

    @Override
    public void onBindRentStatusInRentDetailActivity(RentDetailActivity activity, OrderInfo orderInfo) {

    }

    @Override
    public void onBindViewDataForPreOrderActivity(PreOrderDetailActivity activity, OrderInfo orderInfo) {


    }
}
