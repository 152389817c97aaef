/*
 * Holds one nearby user who owns items as plain fields with getters and setters, plus a sample of
 * those items in itemList. Nothing is validated or computed here.
 */
package com.zalbera.isharent.entity;

import java.util.List;

/**
 * A user near the current location who has items, with some of them.
 */
public class NearbyOwnerInfo {
    private Long userId;
    private String nickname;
    private String avatar;
    /** 1 or 2; null when unknown. */
    private Integer sex;
    /**
     * A primitive int, so it reads 0 when the JSON leaves it out, while the boxed fields stay
     * null.
     */
    private int itemCount;
    private int receivedCommentCount;
    /**
     * Boxed, so a caller that unboxes the coordinates must check for null first.
     */
    private Double longitude;
    private Double latitude;
    /**
     * Kept apart from itemCount, so itemList.size() is not the owner's item count.
     */
    private List<ItemInfo> itemList;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getSex() {
        return sex;
    }

    /**
     * Takes any Integer, including null; no check against 1 or 2 is made here.
     */
    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getReceivedCommentCount() {
        return receivedCommentCount;
    }

    public void setReceivedCommentCount(int receivedCommentCount) {
        this.receivedCommentCount = receivedCommentCount;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public List<ItemInfo> getItemList() {
        return itemList;
    }

    public void setItemList(List<ItemInfo> itemList) {
        this.itemList = itemList;
    }
}
