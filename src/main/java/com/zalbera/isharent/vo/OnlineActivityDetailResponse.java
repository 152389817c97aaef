/*
 * Bundles one online activity, its item list and its reply thread with the code and error from
 * BasicResponse; each part is set on its own, so any of them can be null.
 */
package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.entity.OnlineActivityInfo;
import com.zalbera.isharent.entity.ThreadInfo;

import java.util.List;

/**
 * One online activity with its items and its reply thread (may be null).
 */
public class OnlineActivityDetailResponse extends BasicResponse {
    private OnlineActivityInfo onlineActivity;
    /**
     * Null until set, not an empty list.
     */
    private List<ItemInfo> items;
    private ThreadInfo thread;

    public OnlineActivityInfo getOnlineActivity() {
        return onlineActivity;
    }

    public void setOnlineActivity(OnlineActivityInfo onlineActivity) {
        this.onlineActivity = onlineActivity;
    }

    public List<ItemInfo> getItems() {
        return items;
    }

    public void setItems(List<ItemInfo> items) {
        this.items = items;
    }

    public ThreadInfo getThread() {
        return thread;
    }

    public void setThread(ThreadInfo thread) {
        this.thread = thread;
    }
}
