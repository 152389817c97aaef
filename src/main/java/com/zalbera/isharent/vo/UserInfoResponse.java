package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.UserInfo;

/**
 * Reply carrying one user's info (login, register, profile and settings updates).
 */
public class UserInfoResponse extends BasicResponse {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
