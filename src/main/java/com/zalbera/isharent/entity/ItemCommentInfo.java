package com.zalbera.isharent.entity;

import java.util.Date;

/**
 * A comment left on an item after a rent ended, by the user identified by userId.
 */
public class ItemCommentInfo {
    private Long itemId;
    private ItemInfo item;
    private Long userId;
    /** Author of the comment. */
    private UserInfo user;
    private String content;
    private Date createTime;
    /** Pictures attached to the comment; null when it has none. */
    private ExtendData extendData;

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public ItemInfo getItem() {
        return item;
    }

    public void setItem(ItemInfo item) {
        this.item = item;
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

    public ExtendData getExtendData() {
        return extendData;
    }

    public void setExtendData(ExtendData extendData) {
        this.extendData = extendData;
    }
}
