package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.ItemInfo;

import java.util.List;

/**
 * One page of the current user's favorite items, with the total count.
 */
public class MyFavoritesResponse extends BasicResponse {
    private List<ItemInfo> itemInfoList;
    private int count;

    public List<ItemInfo> getItemInfoList() {
        return itemInfoList;
    }

    public void setItemInfoList(List<ItemInfo> itemInfoList) {
        this.itemInfoList = itemInfoList;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
