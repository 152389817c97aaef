/*
 * Detail reply for one item request, read from the key itemRequest.
 */
package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.ItemRequest;

public class ItemRequestDetailResponse extends BasicResponse {
    private ItemRequest itemRequest;

    public ItemRequest getItemRequest() {
        return itemRequest;
    }

    public void setItemRequest(ItemRequest itemRequest) {
        this.itemRequest = itemRequest;
    }
}
