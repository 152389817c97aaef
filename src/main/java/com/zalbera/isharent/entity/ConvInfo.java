package com.zalbera.isharent.entity;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import java.util.Date;

/**
 * Local record of one chat conversation with another user, kept in the conversation table.
 * withUser, lastMsg and modifyTime are filled when the row is read back for the message list.
 */
public class ConvInfo {
    /** Conversation id of the IM service. */
    private String convId;
    /** Id of the other member, as a string like the IM client ids. */
    private String withUserId;
    /** Cached profile of the other member; null when unknown. */
    private UserInfo withUser;
    private int unreadCount;
    /** Latest message of the conversation; null when none is stored. */
    private AVIMTypedMessage lastMsg;
    /** Time of the latest change, shown in the list. */
    private Date modifyTime;

    public String getConvId() {
        return convId;
    }

    public void setConvId(String convId) {
        this.convId = convId;
    }

    public String getWithUserId() {
        return withUserId;
    }

    public void setWithUserId(String withUserId) {
        this.withUserId = withUserId;
    }

    public UserInfo getWithUser() {
        return withUser;
    }

    public void setWithUser(UserInfo withUser) {
        this.withUser = withUser;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public AVIMTypedMessage getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(AVIMTypedMessage lastMsg) {
        this.lastMsg = lastMsg;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
