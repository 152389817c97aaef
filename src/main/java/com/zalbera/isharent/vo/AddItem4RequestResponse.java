/*
 * Reply that carries one ItemRequest, read from a key with the same name as the field,
 * itemRequest.
 */
package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.ItemRequest;

public class AddItem4RequestResponse extends BasicResponse {
    private ItemRequest itemRequest;

    public ItemRequest getItemRequest() {
        return itemRequest;
    }

    public void setItemRequest(ItemRequest itemRequest) {
        this.itemRequest = itemRequest;
    }
}
