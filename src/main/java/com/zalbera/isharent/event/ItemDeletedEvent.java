package com.zalbera.isharent.event;

/**
 * Posted after an item was deleted; carries only its id.
 */
public class ItemDeletedEvent {
    private Long itemId;

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }
}
