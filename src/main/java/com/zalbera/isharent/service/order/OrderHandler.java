package com.zalbera.isharent.service.order;

import android.content.Context;

import com.zalbera.isharent.adapter.ChatMessageAdapter;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.ui.activity.PreOrderDetailActivity;
import com.zalbera.isharent.ui.activity.RentDetailActivity;
import com.zalbera.isharent.vo.AVIMOrderMessage;

/**
 * One implementation per order status, picked by OrderHandlerFactory. Each hook renders that
 * status on one screen.
 */
public interface OrderHandler {
    /**
     * 当订单消息在聊天列表中左视图中渲染时调用
     * @param context 上下文
     * @param holder 消息适配器ViewHolder
     * @param orderMessage 订单消息
     * @param currentUserInfo 当前用户信息
     * @param withUserInfo 对方用户信息
     */
    public void onBindViewHolderLeftOrderInChattingMessageAdapter(Context context, ChatMessageAdapter.ChattingMessageLeftOrderViewHolder holder, AVIMOrderMessage orderMessage, UserInfo currentUserInfo, UserInfo withUserInfo);

    /**
     * 当订单消息在聊天列表中的右视图中渲染时调用
     * @param context 上下文
     * @param holder 消息适配器ViewHolder
     * @param orderMessage 订单消息
     * @param currentUserInfo 当前用户信息
     * @param withUserInfo 对方用户信息
     */
    public void onBindViewHolderRightOrderInChattingMessageAdapter(Context context, ChatMessageAdapter.ChattingMessageRightOrderViewHolder holder, AVIMOrderMessage orderMessage, UserInfo currentUserInfo, UserInfo withUserInfo);

    /**
     * 获取会话列表中订单消息的文本概述，用于在消息概览列表中显示
     * @param context 上下文
     * @param orderMessage 订单消息
     * @return 订单消息的概述, null为不处理
     */
    String getOrderChatMessageOutline(Context context, AVIMOrderMessage orderMessage);

    /**
     * Called when the rent detail page renders the status of this order.
     */
    public void onBindRentStatusInRentDetailActivity(RentDetailActivity activity, OrderInfo orderInfo);

    /**
     * 当预订单页需要渲染时调用
     * @param activity 预订单页Activity
     * @param orderInfo 订单信息
     */
    public void onBindViewDataForPreOrderActivity(PreOrderDetailActivity activity, OrderInfo orderInfo);
}
