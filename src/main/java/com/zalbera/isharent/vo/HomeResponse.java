/*
 * Home screen reply with special entries, a tag block, a first page of interest items and a flag
 * saying whether more items can be loaded. Only the interest list has a renamed key,
 * "interestItem"; the other fields use their own names as keys.
 */
package com.zalbera.isharent.vo;

import com.google.gson.annotations.SerializedName;
import com.zalbera.isharent.entity.HomeSpecialInfo;
import com.zalbera.isharent.entity.HomeTagInfo;
import com.zalbera.isharent.entity.ItemInfo;

import java.util.List;

public class HomeResponse extends BasicResponse{
    private List<HomeSpecialInfo> specialList;

    @SerializedName("interestItem")
    private List<ItemInfo> interestItemList;
    private HomeTagInfo tagInfo;

    /**
     * This is a Boolean rather than a boolean, so it stays null when the key is absent, and
     * callers that unbox it must check for null first.
     */
    private Boolean hasMoreItem;

    public List<HomeSpecialInfo> getSpecialList() {
        return specialList;
    }

    public void setSpecialList(List<HomeSpecialInfo> specialList) {
        this.specialList = specialList;
    }

    public List<ItemInfo> getInterestItemList() {
        return interestItemList;
    }

    public void setInterestItemList(List<ItemInfo> interestItemList) {
        this.interestItemList = interestItemList;
    }

    public HomeTagInfo getTagInfo() {
        return tagInfo;
    }

    public void setTagInfo(HomeTagInfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    public Boolean getHasMoreItem() {
        return hasMoreItem;
    }

    public void setHasMoreItem(Boolean hasMoreItem) {
        this.hasMoreItem = hasMoreItem;
    }
}
