package com.zalbera.isharent.entity;

/**
 * Payment record returned by a pay call under "payment". No caller reads its fields yet, so
 * none are mapped.
 */
public class OrderPaymentInfo {
}
