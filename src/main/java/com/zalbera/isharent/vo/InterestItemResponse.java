/*
 * Page of interest items that uses the same "interestItem" key and hasMoreItem flag as
 * HomeResponse, without the special list or tag block.
 */
package com.zalbera.isharent.vo;

import com.google.gson.annotations.SerializedName;
import com.zalbera.isharent.entity.ItemInfo;

import java.util.List;

public class InterestItemResponse extends BasicResponse{
    @SerializedName("interestItem")
    private List<ItemInfo> interestItemList;
    /**
     * Null when the reply omits the key.
     */
    private Boolean hasMoreItem;

    public List<ItemInfo> getInterestItemList() {
        return interestItemList;
    }

    public void setInterestItemList(List<ItemInfo> interestItemList) {
        this.interestItemList = interestItemList;
    }

    public Boolean getHasMoreItem() {
        return hasMoreItem;
    }

    public void setHasMoreItem(Boolean hasMoreItem) {
        this.hasMoreItem = hasMoreItem;
    }
}
