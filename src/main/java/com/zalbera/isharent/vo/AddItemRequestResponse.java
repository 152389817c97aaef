/*
 * Reply to creating an item request, carrying the stored ItemRequest and a FeedEntity; with no
 * SerializedName annotations, both keys are the field names feed and itemRequest.
 */
package com.zalbera.isharent.vo;

import com.zalbera.isharent.entity.FeedEntity;
import com.zalbera.isharent.entity.ItemRequest;

public class AddItemRequestResponse extends BasicResponse {
    private FeedEntity feed;
    private ItemRequest itemRequest;

    public FeedEntity getFeed() {
        return feed;
    }

    public void setFeed(FeedEntity feed) {
        this.feed = feed;
    }

    public ItemRequest getItemRequest() {
        return itemRequest;
    }

    public void setItemRequest(ItemRequest itemRequest) {
        this.itemRequest = itemRequest;
    }
}
