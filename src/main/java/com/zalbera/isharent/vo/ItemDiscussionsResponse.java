/*
 * Carries one page of item discussions plus a total count, adding both to the code and error from
 * BasicResponse.
 */
package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.ItemDiscussionInfo;

import java.util.List;

/**
 * One page of an item's discussions, with the total count.
 */
public class ItemDiscussionsResponse extends BasicResponse {
    private List<ItemDiscussionInfo> itemDiscussionInfoList;
    private int total;

    public List<ItemDiscussionInfo> getItemDiscussionInfoList() {
        return itemDiscussionInfoList;
    }

    /**
     * Stores the given list reference itself rather than a copy, so later changes to that list
     * show through the getter.
     */
    public void setItemDiscussionInfoList(List<ItemDiscussionInfo> itemDiscussionInfoList) {
        this.itemDiscussionInfoList = itemDiscussionInfoList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
