/*
 * Event carrying only the id of an item request that ItemRequestService.deleteItemRequest has
 * removed through the API.
 */
package com.zalbera.isharent.event;

public class ItemRequestDeletedEvent {

    private Long itemRequestId;

    public Long getItemRequestId() {
        return itemRequestId;
    }

    public void setItemRequestId(Long itemRequestId) {
        this.itemRequestId = itemRequestId;
    }
}
