package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.ItemRequest;

/**
 * Reply carrying the item request after an item was taken off it.
 */
public class RemoveItem4RequestResponse extends BasicResponse {
    private ItemRequest itemRequest;

    public ItemRequest getItemRequest() {
        return itemRequest;
    }

    public void setItemRequest(ItemRequest itemRequest) {
        this.itemRequest = itemRequest;
    }
}
