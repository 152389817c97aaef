package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.UserInfo;

import java.util.List;

/**
 * One page of users found by nickname, with the total count.
 */
public class SearchUserResponse extends BasicResponse {
    private List<UserInfo> userList;
    private int total;

    public List<UserInfo> getUserList() {
        return userList;
    }

    public void setUserList(List<UserInfo> userList) {
        this.userList = userList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
