/*
 * Reply that lists OrderRelationCountInfo entries from the "order_relations" key; it does not
 * extend BasicResponse.
 */
package com.zalbera.isharent.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderSessionResponse {
    @SerializedName("order_relations")
    private List<OrderRelationCountInfo> orderRelations;

    public List<OrderRelationCountInfo> getOrderRelations() {
        return orderRelations;
    }

    public void setOrderRelations(List<OrderRelationCountInfo> orderRelations) {
        this.orderRelations = orderRelations;
    }
}
