/*
 * Per-user order summary holding the other user's id and UserInfo, total and unread order counts,
 * a count named ingCount, and the last contact date. It is a plain holder that
 * OrderSessionResponse fills as list entries.
 */
package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.UserInfo;

import java.util.Date;

public class OrderRelationCountInfo  {
    /**
     * userId is a nullable Long, while the int counts read as 0 when their keys are missing.
     */
    private Long userId;
    private int totalOrderCount;
    private int unreadOrderCount;
    private Date lastContactDate;
    private int ingCount;

    private UserInfo user;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public int getTotalOrderCount() {
        return totalOrderCount;
    }

    public void setTotalOrderCount(int totalOrderCount) {
        this.totalOrderCount = totalOrderCount;
    }

    public int getUnreadOrderCount() {
        return unreadOrderCount;
    }

    public void setUnreadOrderCount(int unreadOrderCount) {
        this.unreadOrderCount = unreadOrderCount;
    }

    public Date getLastContactDate() {
        return lastContactDate;
    }

    public void setLastContactDate(Date lastContactDate) {
        this.lastContactDate = lastContactDate;
    }

    public int getIngCount() {
        return ingCount;
    }

    public void setIngCount(int ingCount) {
        this.ingCount = ingCount;
    }
}
