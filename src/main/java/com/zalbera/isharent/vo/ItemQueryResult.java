package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.ItemInfo;

import java.util.List;

/**
 * A cursor-paged item search result: the items, the cursor mark of the next page and
 * whether the search is exhausted.
 */
public class ItemQueryResult {
    private List<ItemInfo> itemList;
    private String nextCursorMark;
    private boolean done;

    public List<ItemInfo> getItemList() {
        return itemList;
    }

    public void setItemList(List<ItemInfo> itemList) {
        this.itemList = itemList;
    }

    public String getNextCursorMark() {
        return nextCursorMark;
    }

    public void setNextCursorMark(String nextCursorMark) {
        this.nextCursorMark = nextCursorMark;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
