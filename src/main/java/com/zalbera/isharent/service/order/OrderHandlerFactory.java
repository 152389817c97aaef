/*
 * Maps integer order status codes to handler objects, built once in the private constructor of the
 * single static instance. Callers reach a handler through getInstance().getOrderHandler(status).
 * Each status has one handler object, and that object serves every order with that status, so a
 * handler keeps nothing per order between calls.
 */
package com.zalbera.isharent.service.order;

import java.util.HashMap;
import java.util.Map;

public class OrderHandlerFactory {

    private static OrderHandlerFactory instance = new OrderHandlerFactory();

    private Map<Integer, OrderHandler> mOrderHandlerMap = new HashMap<>();

    /**
     * Twelve status codes are registered. A code with no entry, such as 3 or 4, has no handler.
     */
    private OrderHandlerFactory() {
        mOrderHandlerMap.put(0, new RenterCreatedOrderHandler());
        mOrderHandlerMap.put(100, new OwnerRejectedOrderHandler());
        mOrderHandlerMap.put(102, new RenterCancelOrderHandler());
        mOrderHandlerMap.put(1, new OwnerAcceptedOrderHandler());
        mOrderHandlerMap.put(103, new OwnerDeclineAfterAcceptOrderHandler());
        mOrderHandlerMap.put(105, new RenterCancelBeforePayOrderHandler());
        mOrderHandlerMap.put(104, new RenterPayTimeoutOrderHandler());
        mOrderHandlerMap.put(2, new RenterPaidOrderHandler());
        mOrderHandlerMap.put(5, new RenterReturnedOrderHandler());
        mOrderHandlerMap.put(6, new OwnerReturnConfirmedOrderHandler());
        mOrderHandlerMap.put(7, new SysRefundedOrderHandler());
        mOrderHandlerMap.put(200, new SysProblemHandledOrderHandler());
    }

    public static OrderHandlerFactory getInstance() {
        return instance;
    }

    /**
     * 根据订单状态获取订单处理器
     * @param orderStatus 订单状态
     * @return 订单处理器, 未知状态返回null
     */
    public OrderHandler getOrderHandler(int orderStatus) {
        // The int is boxed into the map key. An unregistered status returns null, so callers must
        // check for null before dispatching.
        return mOrderHandlerMap.get(orderStatus);
    }
}
