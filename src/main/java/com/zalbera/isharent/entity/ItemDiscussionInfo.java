/*
 * Holds one discussion entry under an item as plain fields with getters and setters; nothing is
 * checked or derived here, so any field never set stays null.
 */
package com.zalbera.isharent.entity;

import java.util.Date;

/**
 * One discussion entry under an item, written by fromUser.
 */
public class ItemDiscussionInfo {
    /**
     * Boxed, so it reads null until set rather than 0.
     */
    private Long discId;
    /**
     * Set independently of fromUser, so nothing here keeps this id and that profile matching.
     */
    private Long fromUserId;
    private UserInfo fromUser;
    private String content;
    private Date createTime;

    public Long getDiscId() {
        return discId;
    }

    public void setDiscId(Long discId) {
        this.discId = discId;
    }

    public Long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(Long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public void setFromUser(UserInfo fromUser) {
        this.fromUser = fromUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
