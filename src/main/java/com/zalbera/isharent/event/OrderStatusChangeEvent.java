package com.zalbera.isharent.event;

/**
 * Posted sticky when an order changed status. fromUserId is the other party of the order.
 */
public class OrderStatusChangeEvent {
    private Long orderId;
    private Long fromUserId;

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public Long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(Long fromUserId) {
        this.fromUserId = fromUserId;
    }
}
