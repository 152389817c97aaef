package com.zalbera.isharent.entity;

/**
 * Alipay parameters returned with a payment ("alipay_params"). payInfo is the signed order
 * string passed as is to the Alipay SDK's PayTask.pay.
 */
public class AliPayInfo {
    private String payInfo;

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }
}
