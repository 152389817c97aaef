/*
 * Carries one page of item comments and a total count alongside the code and error from
 * BasicResponse; the two are stored separately, so nothing ties the list size to the total.
 */
package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.ItemCommentInfo;

import java.util.List;

/**
 * One page of an item's comments, with the total count.
 */
public class ItemCommentsResponse extends BasicResponse {
    private List<ItemCommentInfo> itemCommentInfoList;
    private int total;

    public List<ItemCommentInfo> getItemCommentInfoList() {
        return itemCommentInfoList;
    }

    public void setItemCommentInfoList(List<ItemCommentInfo> itemCommentInfoList) {
        this.itemCommentInfoList = itemCommentInfoList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
