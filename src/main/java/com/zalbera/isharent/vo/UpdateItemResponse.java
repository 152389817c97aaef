package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.FeedEntity;
import com.zalbera.isharent.entity.ItemInfo;

/**
 * Reply to editing an item: the updated item and its feed entry.
 */
public class UpdateItemResponse extends BasicResponse {
    private ItemInfo itemInfo;
    private FeedEntity feed;

    public ItemInfo getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(ItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }

    public FeedEntity getFeed() {
        return feed;
    }

    public void setFeed(FeedEntity feed) {
        this.feed = feed;
    }
}
