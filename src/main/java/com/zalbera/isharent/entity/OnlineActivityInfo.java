package com.zalbera.isharent.entity;

/**
 * An online activity: a themed collection users add their items to.
 */
public class OnlineActivityInfo {
    private Long id;
    private String title;
    private String content;
    private String picUrl;
    /** Number of items in the activity; kept up to date locally on add and delete. */
    private int itemCount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
