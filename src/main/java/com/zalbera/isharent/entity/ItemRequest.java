package com.zalbera.isharent.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A request of a user who wants to borrow something. Serializable because it is passed in
 * Intents. The id is a primitive long, so the feed adapter's == comparisons with a Long id compare
 * values.
 */
public class ItemRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private Long userId;
    /** The requesting user. */
    private UserInfo user;
    private String title;
    /** Free description of the request. */
    private String statement;
    /** Expected rent period in days. */
    private int duration;
    private String tag;
    private String location;
    private String city;
    private Double longitude;
    private Double latitude;
    private Date createTime;
    private int commentCount;
    /** Number of users who offered an item. */
    private int responseUserCount;
    /** Some of the users who offered an item. */
    private List<UserInfo> responseUserList;
    /** Reply thread of the request. */
    private Long threadId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public int getResponseUserCount() {
        return responseUserCount;
    }

    public void setResponseUserCount(int responseUserCount) {
        this.responseUserCount = responseUserCount;
    }

    public List<UserInfo> getResponseUserList() {
        return responseUserList;
    }

    public void setResponseUserList(List<UserInfo> responseUserList) {
        this.responseUserList = responseUserList;
    }

    public Long getThreadId() {
        return threadId;
    }

    public void setThreadId(Long threadId) {
        this.threadId = threadId;
    }
}
