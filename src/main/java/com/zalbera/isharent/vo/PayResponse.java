/*
 * Payment reply carrying the payment record from "payment", the updated order from "order" and the
 * Alipay parameters from "alipay_params"; each field has a plain getter and setter with no checks.
 */
package com.zalbera.isharent.vo;

import com.google.gson.annotations.SerializedName;
import com.zalbera.isharent.entity.AliPayInfo;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.entity.OrderPaymentInfo;

public class PayResponse extends BasicResponse {
    @SerializedName("payment")
    private OrderPaymentInfo orderPaymentInfo;

    @SerializedName("order")
    private OrderInfo orderInfo;

    @SerializedName("alipay_params")
    private AliPayInfo aliPayInfo;

    public AliPayInfo getAliPayInfo() {
        return aliPayInfo;
    }

    public void setAliPayInfo(AliPayInfo aliPayInfo) {
        this.aliPayInfo = aliPayInfo;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public OrderPaymentInfo getOrderPaymentInfo() {
        return orderPaymentInfo;
    }

    public void setOrderPaymentInfo(OrderPaymentInfo orderPaymentInfo) {
        this.orderPaymentInfo = orderPaymentInfo;
    }
}
