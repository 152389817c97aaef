package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.BannerInfo;
import com.zalbera.isharent.entity.FeedEntity;
import com.zalbera.isharent.entity.UserInfo;

import java.util.List;

/**
 * One page of the city or province timeline: the feeds, the cursor of the next page
 * (null on the last page), the nearby owners and the banner elements.
 */
public class CityTimelineResponse extends BasicResponse {
    private List<FeedEntity> feedList;
    private Long nextCursor;
    private List<UserInfo> userList;
    private List<BannerInfo.Element> elementList;

    public List<FeedEntity> getFeedList() {
        return feedList;
    }

    public void setFeedList(List<FeedEntity> feedList) {
        this.feedList = feedList;
    }

    public Long getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(Long nextCursor) {
        this.nextCursor = nextCursor;
    }

    public List<UserInfo> getUserList() {
        return userList;
    }

    public void setUserList(List<UserInfo> userList) {
        this.userList = userList;
    }

    public List<BannerInfo.Element> getElementList() {
        return elementList;
    }

    public void setElementList(List<BannerInfo.Element> elementList) {
        this.elementList = elementList;
    }
}
