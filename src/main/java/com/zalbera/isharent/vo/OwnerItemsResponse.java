/*
 * Carries one page of a user's items and the total count, adding both to the code and error from
 * BasicResponse; the list is null and the total 0 until set.
 */
package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.ItemInfo;

import java.util.List;

/**
 * One page of a user's items, with the total count.
 */
public class OwnerItemsResponse extends BasicResponse {
    private List<ItemInfo> itemInfoList;
    private int total;

    public List<ItemInfo> getItemInfoList() {
        return itemInfoList;
    }

    public void setItemInfoList(List<ItemInfo> itemInfoList) {
        this.itemInfoList = itemInfoList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
