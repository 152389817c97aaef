/*
 * Shows a handled system-problem order on the pre-order screen with the renter-paid layout; any
 * other view uses BaseOrderHandler's behaviour.
 */
package com.zalbera.isharent.service.order;

import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.ui.activity.PreOrderDetailActivity;

public class SysProblemHandledOrderHandler extends BaseOrderHandler {

    @Override
    public void onBindViewDataForPreOrderActivity(PreOrderDetailActivity activity, OrderInfo orderInfo) {
        RenterPaidOrderHandler.showOrderPaidInPreOrderActivity(activity, orderInfo);
    }
}
