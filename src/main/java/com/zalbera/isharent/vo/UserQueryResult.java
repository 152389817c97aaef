package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.NearbyOwnerInfo;

import java.util.List;

/**
 * A cursor-paged nearby-owner search result: the owners, the cursor mark of the next
 * page and whether the search is exhausted.
 */
public class UserQueryResult {
    private List<NearbyOwnerInfo> ownerList;
    private String nextCursorMark;
    private boolean done;

    public List<NearbyOwnerInfo> getOwnerList() {
        return ownerList;
    }

    public void setOwnerList(List<NearbyOwnerInfo> ownerList) {
        this.ownerList = ownerList;
    }

    public String getNextCursorMark() {
        return nextCursorMark;
    }

    public void setNextCursorMark(String nextCursorMark) {
        this.nextCursorMark = nextCursorMark;
    }

    public boolean getDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
