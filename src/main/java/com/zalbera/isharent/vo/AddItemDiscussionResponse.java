/*
 * Reply to posting a discussion on an item. It carries the new discussion under the key
 * itemDiscussionInfo and the item under "item" rather than under its field name.
 */
package com.zalbera.isharent.vo;

import com.google.gson.annotations.SerializedName;
import com.zalbera.isharent.entity.ItemDiscussionInfo;
import com.zalbera.isharent.entity.ItemInfo;

public class AddItemDiscussionResponse extends BasicResponse {
    private ItemDiscussionInfo itemDiscussionInfo;
    @SerializedName("item")
    private ItemInfo itemInfo;

    public ItemDiscussionInfo getItemDiscussionInfo() {
        return itemDiscussionInfo;
    }

    public void setItemDiscussionInfo(ItemDiscussionInfo itemDiscussionInfo) {
        this.itemDiscussionInfo = itemDiscussionInfo;
    }

    public ItemInfo getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(ItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }
}
