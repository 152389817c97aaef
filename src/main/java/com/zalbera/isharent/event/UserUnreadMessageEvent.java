/*
 * Event with three unread counters, for orders, notices and chat messages, each a primitive int
 * starting at 0. Unlike UnreadMessageCountInfo, it does not split orders into owner and renter,
 * has no total method and cannot hold null.
 */
package com.zalbera.isharent.event;

public class UserUnreadMessageEvent {
    private int unreadOrderCount;
    private int unreadNoticeCount;
    private int unreadChatMessageCount;

    public int getUnreadOrderCount() {
        return unreadOrderCount;
    }

    public void setUnreadOrderCount(int unreadOrderCount) {
        this.unreadOrderCount = unreadOrderCount;
    }

    public int getUnreadNoticeCount() {
        return unreadNoticeCount;
    }

    public void setUnreadNoticeCount(int unreadNoticeCount) {
        this.unreadNoticeCount = unreadNoticeCount;
    }

    public int getUnreadChatMessageCount() {
        return unreadChatMessageCount;
    }

    public void setUnreadChatMessageCount(int unreadChatMessageCount) {
        this.unreadChatMessageCount = unreadChatMessageCount;
    }
}
