/*
 * Detail reply for one item plus three flags about the current user's relation to it; the item
 * comes from "item" and hasOrdered from "order_in_process".
 */
package com.zalbera.isharent.vo;

import com.google.gson.annotations.SerializedName;
import com.zalbera.isharent.entity.ItemInfo;

public class ItemDetailResponse extends BasicResponse {
    @SerializedName("item")
    private ItemInfo itemInfo;
    /**
     * The primitive booleans default to false when their keys are missing.
     */
    @SerializedName("order_in_process")
    private boolean hasOrdered;
    private boolean isWatching;
    private boolean isLending;

    public ItemInfo getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(ItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }

    public boolean hasOrdered() {
        return hasOrdered;
    }

    /**
     * Takes a Boolean and unboxes it into the primitive field, so passing null throws
     * NullPointerException; the other two setters behave the same way.
     */
    public void setHasOrdered(Boolean hasOrdered) {
        this.hasOrdered = hasOrdered;
    }

    public boolean isWatching() {
        return isWatching;
    }

    public void setIsWatching(Boolean isWatching) {
        this.isWatching = isWatching;
    }

    public boolean isLending() {
        return isLending;
    }

    public void setIsLending(Boolean isLending) {
        this.isLending = isLending;
    }
}
