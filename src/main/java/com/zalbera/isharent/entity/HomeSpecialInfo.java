package com.zalbera.isharent.entity;

import java.util.List;

/**
 * One special shown on the home screen, with the first items of its collection.
 */
public class HomeSpecialInfo {
    /** Special collection id, used to open its detail screen. */
    private Long scId;
    private String title;
    private List<ItemInfo> itemList;

    public Long getScId() {
        return scId;
    }

    public void setScId(Long scId) {
        this.scId = scId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ItemInfo> getItemList() {
        return itemList;
    }

    public void setItemList(List<ItemInfo> itemList) {
        this.itemList = itemList;
    }
}
