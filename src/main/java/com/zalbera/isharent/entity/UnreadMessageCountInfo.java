/*
 * Holds one user's unread counters: direct message sessions, common notices, and orders as owner
 * and as renter. It also keeps a last update time and can sum the four counters on request.
 */
package com.zalbera.isharent.entity;

/**
 * "userId": "The UserId";
 * "unreadDirectMessageSession": 0;
 * "unreadCommonNotice": 10;
 * "unreadOrderAsOwner": 1;
 * "unreadOrderAsRenter": 2;
 * "lastUpdateTime": 1426678194。
 */
public class UnreadMessageCountInfo {
    private Long userId;
    /**
     * The counters and the timestamp start at zero rather than null, so a freshly built instance
     * can be summed at once.
     */
    private Integer unreadDirectMessageSession = 0;
    private Integer unreadCommonNotice = 0;
    private Integer unreadOrderAsOwner = 0;
    private Integer unreadOrderAsRenter = 0;
    private Long lastUpdateTime = 0l;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getUnreadDirectMessageSession() {
        return unreadDirectMessageSession;
    }

    public void setUnreadDirectMessageSession(Integer unreadDirectMessageSession) {
        this.unreadDirectMessageSession = unreadDirectMessageSession;
    }

    public Integer getUnreadCommonNotice() {
        return unreadCommonNotice;
    }

    public void setUnreadCommonNotice(Integer unreadCommonNotice) {
        this.unreadCommonNotice = unreadCommonNotice;
    }

    public Integer getUnreadOrderAsOwner() {
        return unreadOrderAsOwner;
    }

    public void setUnreadOrderAsOwner(Integer unreadOrderAsOwner) {
        this.unreadOrderAsOwner = unreadOrderAsOwner;
    }

    public Integer getUnreadOrderAsRenter() {
        return unreadOrderAsRenter;
    }

    public void setUnreadOrderAsRenter(Integer unreadOrderAsRenter) {
        this.unreadOrderAsRenter = unreadOrderAsRenter;
    }

    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Unboxes and adds the four counters, so none of them may have been set to null. With the
     * sample values in the class comment, 0 + 10 + 1 + 2 gives 13. The timestamp is not part of
     * the sum.
     */
    public Integer getUnreadMessageCount() {
        return unreadDirectMessageSession + unreadCommonNotice + unreadOrderAsOwner + unreadOrderAsRenter;
    }

}
