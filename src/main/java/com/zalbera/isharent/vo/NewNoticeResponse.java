/*
 * Notice reply holding unread message counts from the "new_message" key; it does not extend
 * BasicResponse and has no other fields.
 */
package com.zalbera.isharent.vo;

import com.google.gson.annotations.SerializedName;
import com.zalbera.isharent.entity.UnreadMessageCountInfo;

public class  NewNoticeResponse {
     @SerializedName("new_message")
    private UnreadMessageCountInfo mUnreadMessageCountInfo;

    
    public UnreadMessageCountInfo getUnreadMessageCountInfo() {
        return mUnreadMessageCountInfo;
    }

    public void setUnreadMessageCountInfo(UnreadMessageCountInfo unreadMessageCountInfo) {
        mUnreadMessageCountInfo = unreadMessageCountInfo;
    }
}
