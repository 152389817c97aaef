/*
 * Event carrying a changed item request. Both ItemRequestService methods fill only the itemRequest
 * object, so in the events they post itemRequestId stays null.
 */
package com.zalbera.isharent.event;

import com.zalbera.isharent.entity.ItemRequest;

public class ItemRequestChangedEvent {
    private ItemRequest itemRequest;
    private Long itemRequestId;

    public ItemRequest getItemRequest() {
        return itemRequest;
    }

    public void setItemRequest(ItemRequest itemRequest) {
        this.itemRequest = itemRequest;
    }

    public Long getItemRequestId() {
        return itemRequestId;
    }

    public void setItemRequestId(Long itemRequestId) {
        this.itemRequestId = itemRequestId;
    }
}
