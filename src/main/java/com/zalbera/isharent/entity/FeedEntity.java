package com.zalbera.isharent.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * One entry of a timeline. content holds the payload under a key named like the content type
 * ("item" or "itemRequest"); Gson first fills it with plain maps, and FeedService.parseFeedJson
 * replaces them with ItemInfo and ItemRequest objects. Serializable because a new feed is passed
 * back in an Intent.
 */
public class FeedEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Kind of the feed; the constant names are the JSON values.
     */
    public enum ContentType {
        item,
        itemRequest,
        text
    }

    private ContentType contentType;
    private Map<String, Object> content;
    /** Id of the user who posted the feed. */
    private Long userId;
    private UserInfo user;
    private Date createTime;
    private int commentCount;

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public Map<String, Object> getContent() {
        return content;
    }

    public void setContent(Map<String, Object> content) {
        this.content = content;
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

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
