package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.FeedEntity;

import java.util.List;

/**
 * One page of a user's timeline and the cursor of the next page (null on the last page).
 */
public class UserTimelineResponse extends BasicResponse {
    private List<FeedEntity> feedList;
    private Long nextCursor;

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
}
