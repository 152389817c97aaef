/*
 * Carries one page of a user's received comments and their total, on top of the code and error
 * from BasicResponse.
 */
package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.ItemCommentInfo;

import java.util.List;

/**
 * One page of the comments a user received, with the total count.
 */
public class UserCommentResponse extends BasicResponse {
    /**
     * Holds ItemCommentInfo entries, the same type the item comment page uses.
     */
    private List<ItemCommentInfo> userCommentInfoList;
    private int total;

    public List<ItemCommentInfo> getUserCommentInfoList() {
        return userCommentInfoList;
    }

    public void setUserCommentInfoList(List<ItemCommentInfo> userCommentInfoList) {
        this.userCommentInfoList = userCommentInfoList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
