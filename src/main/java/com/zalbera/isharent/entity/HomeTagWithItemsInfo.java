package com.zalbera.isharent.entity;

import java.util.List;

/**
 * One tag row of the old home screen: the tag name and some of its items.
 */
public class HomeTagWithItemsInfo {
    private String tag;
    private List<ItemInfo> itemList;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<ItemInfo> getItemList() {
        return itemList;
    }

    public void setItemList(List<ItemInfo> itemList) {
        this.itemList = itemList;
    }
}
