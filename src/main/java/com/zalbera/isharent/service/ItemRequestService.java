/*
 * Keeps subscribers in sync with item request changes by posting sticky events on the default
 * EventBus. A change can be reported with an id, in which case the latest detail is first fetched
 * on the shared thread pool, or with an object already in hand. Deletion calls the API and then
 * posts a deleted event. Because the events are sticky, a subscriber that registers later still
 * receives the latest one of each type.
 */
package com.zalbera.isharent.service;

import android.util.Log;

import com.zalbera.isharent.entity.ItemRequest;
import com.zalbera.isharent.event.ItemRequestChangedEvent;
import com.zalbera.isharent.event.ItemRequestDeletedEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.ItemRequestApiService;
import com.zalbera.isharent.util.ThreadPool;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.ItemRequestDetailResponse;

import de.greenrobot.event.EventBus;

public class ItemRequestService {

    private static final String TAG = "ItemRequestService";
    private static ItemRequestService ourInstance = new ItemRequestService();

    public static ItemRequestService getInstance() {
        return ourInstance;
    }

    private ItemRequestService() {
    }

    public void onItemRequestChanged(final Long itemRequestId) {
        ThreadPool.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the caller's thread. If the API call fails, only a log line is
                    // written and no event is posted, so subscribers keep the previous sticky
                    // value.
                    ItemRequestDetailResponse itemRequestDetailResponse = ApiServiceManager.getInstance().getApiService(ItemRequestApiService.class).getItemRequestDetail(itemRequestId);
                    ItemRequestChangedEvent event = new ItemRequestChangedEvent();
                    event.setItemRequest(itemRequestDetailResponse.getItemRequest());
                    EventBus.getDefault().postSticky(event);
                } catch (JSClientException e) {
                    Log.e(TAG, "Load item request failed:" + String.valueOf(itemRequestId), e);
                }
            }
        });
    }

    public void onItemRequestChanged(ItemRequest itemRequest) {
        ItemRequestChangedEvent event = new ItemRequestChangedEvent();
        event.setItemRequest(itemRequest);
        EventBus.getDefault().postSticky(event);
    }

    public BasicResponse deleteItemRequest(Long itemRequestId) throws JSClientException {
        // If the API call throws, the exception reaches the caller and no event is posted;
        // otherwise the event is posted whatever the response body says.
        BasicResponse resp = ApiServiceManager.getInstance().getApiService(ItemRequestApiService.class).deleteItemRequest(itemRequestId);
        ItemRequestDeletedEvent event = new ItemRequestDeletedEvent();
        event.setItemRequestId(itemRequestId);
        EventBus.getDefault().postSticky(event);
        return resp;
    }
}
