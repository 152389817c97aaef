package com.zalbera.isharent.event;

import com.zalbera.isharent.entity.ItemInfo;

/**
 * Posted after an item was edited or discussed; carries the item as it is now.
 */
public class ItemChangedEvent {
    private ItemInfo itemInfo;

    public ItemInfo getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(ItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }
}
