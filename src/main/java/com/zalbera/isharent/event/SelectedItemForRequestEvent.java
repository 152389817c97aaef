/*
 * Event carrying the ItemInfo passed to ItemService.notifySelectedItemForRequest, which posts it
 * on the default EventBus without the sticky flag.
 */
package com.zalbera.isharent.event;

import com.zalbera.isharent.entity.ItemInfo;

public class SelectedItemForRequestEvent {
    private ItemInfo selectedItem;

    public ItemInfo getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(ItemInfo selectedItem) {
        this.selectedItem = selectedItem;
    }
}
