/*
 * Carries a list of orders plus three separate counters, adding them to the code and error from
 * BasicResponse; each counter is set on its own.
 */
package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.OrderInfo;

import java.util.List;

/**
 * A list of orders with the total count and the counts of orders in progress and
 * completed.
 */
public class OrdersResponse extends BasicResponse {
    private List<OrderInfo> orderInfoList;
    private int total;
    /**
     * Count of orders in progress; like the other counters it reads 0 until set, and nothing here
     * checks that it plus completeCount stays within total.
     */
    private int ingCount;
    private int completeCount;

    public List<OrderInfo> getOrderInfoList() {
        return orderInfoList;
    }

    public void setOrderInfoList(List<OrderInfo> orderInfoList) {
        this.orderInfoList = orderInfoList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getIngCount() {
        return ingCount;
    }

    public void setIngCount(int ingCount) {
        this.ingCount = ingCount;
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }
}
