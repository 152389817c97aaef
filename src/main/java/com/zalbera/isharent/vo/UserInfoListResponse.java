/*
 * Carries a list of users with the code and error from BasicResponse; the list is null until set
 * and kept by reference.
 */
package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.UserInfo;

import java.util.List;

/**
 * Users fetched in one batch by id.
 */
public class UserInfoListResponse extends BasicResponse {
    private List<UserInfo> userList;

    public List<UserInfo> getUserList() {
        return userList;
    }

    public void setUserList(List<UserInfo> userList) {
        this.userList = userList;
    }
}
