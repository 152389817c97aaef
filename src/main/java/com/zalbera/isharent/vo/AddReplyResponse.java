package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.ItemRequest;
import com.zalbera.isharent.entity.ReplyInfo;

/**
 * Reply to posting a reply: the new reply, plus the item request it belongs to when
 * the thread hangs under one (null otherwise).
 */
public class AddReplyResponse extends BasicResponse {
    private ReplyInfo replyInfo;
    private ItemRequest itemRequest;

    public ReplyInfo getReplyInfo() {
        return replyInfo;
    }

    public void setReplyInfo(ReplyInfo replyInfo) {
        this.replyInfo = replyInfo;
    }

    public ItemRequest getItemRequest() {
        return itemRequest;
    }

    public void setItemRequest(ItemRequest itemRequest) {
        this.itemRequest = itemRequest;
    }
}
