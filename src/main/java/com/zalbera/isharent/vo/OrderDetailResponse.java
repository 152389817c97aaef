/*
 * Detail reply for one order from the "order" key, with a count read from
 * "time_conflict_unaccept_order".
 */
package com.zalbera.isharent.vo;

import com.google.gson.annotations.SerializedName;
import com.zalbera.isharent.entity.OrderInfo;

public class OrderDetailResponse extends BasicResponse {
    @SerializedName("order")
    private OrderInfo orderInfo;
    /**
     * A primitive int, so it reads as 0 when the key is absent.
     */
    @SerializedName("time_conflict_unaccept_order")
    private int timeConflictUnacceptOrder;


    public int getTimeConflictUnacceptOrder() {
        return timeConflictUnacceptOrder;
    }

    public void setTimeConflictUnacceptOrder(int timeConflictUnacceptOrder) {
        this.timeConflictUnacceptOrder = timeConflictUnacceptOrder;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }


}
