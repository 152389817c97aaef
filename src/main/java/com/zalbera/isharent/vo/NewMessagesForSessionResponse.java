/*
 * Reply listing new direct messages, read from the "new_messages" key into a list of
 * DirectMessageInfo; the list is null if the key is absent.
 */
package com.zalbera.isharent.vo;

import com.google.gson.annotations.SerializedName;
import com.zalbera.isharent.entity.DirectMessageInfo;

import java.util.List;

public class NewMessagesForSessionResponse extends BasicResponse {
    
    @SerializedName("new_messages")
    private List<DirectMessageInfo> directMessageInfoList;

    public List<DirectMessageInfo> getDirectMessageInfoList() {
        return directMessageInfoList;
    }

    public void setDirectMessageInfoList(List<DirectMessageInfo> directMessageInfoList) {
        this.directMessageInfoList = directMessageInfoList;
    }
}
