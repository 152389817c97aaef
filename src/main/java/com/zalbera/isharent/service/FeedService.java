/*
 * Fetches timeline feeds from the timeline API, by location, by chosen province or by user, and
 * rewrites each feed's content in place before returning the response. The API layer leaves the
 * nested item or item request as a generic map. parseFeedJson re-serializes that map with the
 * shared Gson instance and reads it back as ItemInfo or ItemRequest, so callers can cast the
 * content values directly. The service is a stateless eager singleton.
 */
package com.zalbera.isharent.service;

import com.google.gson.Gson;
import com.zalbera.isharent.entity.FeedEntity;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.entity.ItemRequest;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.TimelineApiService;
import com.zalbera.isharent.util.GsonUtils;
import com.zalbera.isharent.vo.CityTimelineResponse;
import com.zalbera.isharent.vo.UserTimelineResponse;

import java.util.List;
import java.util.Map;

public class FeedService {

    private static FeedService ourInstance = new FeedService();

    public static FeedService getInstance() {
        return ourInstance;
    }

    private FeedService() {
    }

    public CityTimelineResponse getTimelineForCity(double longitude, double latitude,
                                                   String selectedContentType,
                                                   Long cursor, int size) throws JSClientException {
        CityTimelineResponse response = ApiServiceManager.getInstance().getApiService(TimelineApiService.class).getTimelineForCity(longitude, latitude, selectedContentType, cursor, size);
        parseFeedJson(response.getFeedList());
        return response;
    }
    //显示选择省的动态
    public CityTimelineResponse getTimelineForSelectProvince(String citySelected,String selectedContentType,long cursor,int size) throws JSClientException {
        CityTimelineResponse response = ApiServiceManager.getInstance().getApiService(TimelineApiService.class).getTimelineForSelectProvince(citySelected, selectedContentType, cursor, size);
        parseFeedJson(response.getFeedList());
        return response;
    }
    /**
     * Changes the list in place; a null or empty list is a no-op. Each feed must be converted only
     * once: a second pass finds an ItemInfo or ItemRequest where a Map is expected, and the cast
     * throws ClassCastException.
     */
    public static void parseFeedJson(List<FeedEntity> feeds) {
        Gson gson = GsonUtils.getDefault();
        if (feeds != null && feeds.size() > 0) {
            for (int i = 0; i < feeds.size(); i++) {
                FeedEntity feed = feeds.get(i);
                // Feeds whose type is neither item nor itemRequest keep their raw content; a null
                // content type makes the switch throw NullPointerException.
                switch (feed.getContentType()) {
                    case item:
                        Map itemMap = (Map) feed.getContent().get("item");
                        // For example, a map holding the item's fields is written back to JSON
                        // text and read as an ItemInfo, which replaces the map under the same
                        // "item" key. If the key is missing, Gson turns null into the text null
                        // and back into null, so null is stored.
                        ItemInfo itemInfo = gson.fromJson(gson.toJson(itemMap), ItemInfo.class);
                        feed.getContent().put("item", itemInfo);
                        break;
                    case itemRequest:
                        Map itemRequestMap = (Map) feed.getContent().get("itemRequest");
                        ItemRequest itemRequest = gson.fromJson(gson.toJson(itemRequestMap), ItemRequest.class);
                        feed.getContent().put("itemRequest", itemRequest);
                        break;
                }
            }
        }
    }

    /**
     * Same conversion as the list version for a single feed; here the feed and its content must be
     * non-null.
     */
    public static void parseFeedJson(FeedEntity feed) {
        Gson gson = GsonUtils.getDefault();
        switch (feed.getContentType()) {
            case item:
                Map itemMap = (Map) feed.getContent().get("item");
                ItemInfo itemInfo = gson.fromJson(gson.toJson(itemMap), ItemInfo.class);
                feed.getContent().put("item", itemInfo);
                break;
            case itemRequest:
                Map itemRequestMap = (Map) feed.getContent().get("itemRequest");
                ItemRequest itemRequest = gson.fromJson(gson.toJson(itemRequestMap), ItemRequest.class);
                feed.getContent().put("itemRequest", itemRequest);
                break;
        }
    }

    public UserTimelineResponse getTimelineForUser(Long userId, long cursor, int size) throws JSClientException {
        UserTimelineResponse response = ApiServiceManager.getInstance().getApiService(TimelineApiService.class).getTimelineForUser(userId, cursor, size);
        parseFeedJson(response.getFeedList());
        return response;
    }
}
