/*
 * Carries one page of online activities and a total count on top of the code and error from
 * BasicResponse.
 */
package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.OnlineActivityInfo;

import java.util.List;

/**
 * One page of online activities, with the total count.
 */
public class OnlineActivitiesResponse extends BasicResponse {
    private List<OnlineActivityInfo> onlineActivityList;
    /**
     * Reads 0 when never set, which a caller cannot tell apart from a real total of zero.
     */
    private int total;

    public List<OnlineActivityInfo> getOnlineActivityList() {
        return onlineActivityList;
    }

    public void setOnlineActivityList(List<OnlineActivityInfo> onlineActivityList) {
        this.onlineActivityList = onlineActivityList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
