/*
 * Integer order status codes shared as interface constants. Values 0 to 7 step through creation,
 * acceptance, payment, return, return confirmation and refund; the 100 range holds cancellation
 * reasons, and 200 marks a handled dispute.
 */
package com.zalbera.isharent.vo;

public interface OrderStatus {
    public static final int RENTER_CREATED = 0;
    public static final int OWNER_ACCEPTED = 1;
    public static final int RENTER_PAIED = 2;
    public static final int RENTER_RETURNED = 5;
    public static final int OWNER_RETURN_CONFIRMED = 6;
    public static final int SYS_REFUNDED = 7;
    //Cancel Type --------------------------------------------------
    public static final int OWNER_REJECTED = 100; //100: 房主在申请超时内拒绝
    public static final int OWNER_ACCEPT_TIMEOUT = 101;//101: 房主没在规定内时间应允，超时自动取消
    public static final int RENTER_CANCEL_BEFORE_OWNER_ACCEPT = 102;//102: 租界者在房主应允前自己取消
    public static final int OWNER_DECLINE_AFTER_ACCEPT = 103;//103: 租借者应允后主场取消租借
    public static final int RENTER_PAY_TIMEOUT = 104;//104: 租借者未在规定时间内支付，超时自动取消
    public static final int RENTER_CANCEL_BEFORE_PAY = 105;//105: 租界者在支付前自己取消

    public static final int SYS_PROBLEM_HANDLED = 200; // Dispute problem
}
