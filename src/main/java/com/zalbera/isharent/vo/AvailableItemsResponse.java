package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.ItemInfo;

import java.util.List;

/**
 * One page of the items offered for an item request, with the total count.
 */
public class AvailableItemsResponse extends BasicResponse {
    private List<ItemInfo> itemList;
    private int total;

    public List<ItemInfo> getItemList() {
        return itemList;
    }

    public void setItemList(List<ItemInfo> itemList) {
        this.itemList = itemList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
