package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.ReplyInfo;
import com.zalbera.isharent.entity.ThreadInfo;

import java.util.List;

/**
 * One page of replies and the thread they belong to, whose reply count is the total.
 */
public class ReplyListResponse extends BasicResponse {
    private List<ReplyInfo> replyInfoList;
    private ThreadInfo thread;

    public List<ReplyInfo> getReplyInfoList() {
        return replyInfoList;
    }

    public void setReplyInfoList(List<ReplyInfo> replyInfoList) {
        this.replyInfoList = replyInfoList;
    }

    public ThreadInfo getThread() {
        return thread;
    }

    public void setThread(ThreadInfo thread) {
        this.thread = thread;
    }
}
