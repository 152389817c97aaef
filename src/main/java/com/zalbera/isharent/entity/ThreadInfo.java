package com.zalbera.isharent.entity;

/**
 * A reply thread attached to a special, an activity or an item request.
 */
public class ThreadInfo {
    private Long threadId;
    private int replyCount;

    public Long getThreadId() {
        return threadId;
    }

    public void setThreadId(Long threadId) {
        this.threadId = threadId;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }
}
