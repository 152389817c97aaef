/*
 * Holds one reply as a plain bean: the post id, the author's id and profile, the text and the
 * creation time. userId and user are set separately, so nothing keeps them in step. Unlike
 * UserInfo, the class is not Serializable.
 */
package com.zalbera.isharent.entity;

import java.util.Date;

/**
 * One reply (post) in a reply thread.
 */
public class ReplyInfo {
    private Long postId;
    private Long userId;
    private UserInfo user;
    private String body;
    private Date createTime;

    public Long getPostId() {
        return postId;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
