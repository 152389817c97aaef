/*
 * Item-facing service that loads item details in the background and relays UI actions as EventBus
 * events. getItemDetail fetches on the shared thread pool and answers with a sticky loaded event
 * or a plain error event. The notify methods post discussion and request-selection events
 * directly. deleteItem calls the API on the caller's thread, announces the deletion and then
 * triggers a user data sync. The service holds no state besides its eager singleton.
 */
package com.zalbera.isharent.service;

import android.content.Context;
import android.util.Log;

import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.event.AddDiscussionEvent;
import com.zalbera.isharent.event.HideItemDiscussionEvent;
import com.zalbera.isharent.event.ItemDeletedEvent;
import com.zalbera.isharent.event.ItemLoadErrorEvent;
import com.zalbera.isharent.event.ItemLoadedEvent;
import com.zalbera.isharent.event.NewItemForRequestEvent;
import com.zalbera.isharent.event.SelectedItemForRequestEvent;
import com.zalbera.isharent.event.ShowItemDiscussionEvent;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.service.api.ApiServiceManager;
import com.zalbera.isharent.service.api.ItemApiService;
import com.zalbera.isharent.util.ThreadPool;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.ItemDetailResponse;

import de.greenrobot.event.EventBus;

public class ItemService {
    public static final String TAG = "ItemService";
    private static ItemService instance = new ItemService();

    private ItemService() {
    }

    public static ItemService getInstance() {
        return instance;
    }

    public void getItemDetail(final Long itemId) {
        ThreadPool.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                try {
                    ItemDetailResponse response = ApiServiceManager.getInstance().getApiService(ItemApiService.class).getItemDetail(itemId);
                    // Only a response code of 200 produces an event; any other code returned
                    // without an exception ends the task with nothing posted and nothing logged.
                    if (response.getCode() == 200) {
                        ItemLoadedEvent event = new ItemLoadedEvent();
                        event.setItem(response.getItemInfo());
                        // hasOrdered is never set here, so subscribers always see false for it in
                        // this event.
                        event.setIsLending(response.isLending());
                        event.setIsWatching(response.isWatching());
                        // Sticky, so a subscriber that registers after the load finishes still
                        // receives the item.
                        EventBus.getDefault().postSticky(event);
                    }
                } catch (JSClientException e) {
                    if (e.getError() != null) {
                        Log.e(TAG, e.getError());
                    }
                    // The error event is posted even when the error text is null. Unlike the
                    // loaded event it is not sticky, so only subscribers registered at that moment
                    // see it.
                    ItemLoadErrorEvent event = new ItemLoadErrorEvent();
                    event.setCode(e.getCode());
                    event.setError(e.getError());
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    /**
     * This and the following notify methods post non-sticky events straight from the caller, with
     * no network work.
     */
    public void notifyShowDiscussionEdit(String toUserName) {
        ShowItemDiscussionEvent event = new ShowItemDiscussionEvent();
        event.setToUserName(toUserName);
        EventBus.getDefault().post(event);
    }

    public void notifyHideDiscussionEdit(boolean needReset) {
        HideItemDiscussionEvent event = new HideItemDiscussionEvent();
        event.setNeedReset(needReset);
        EventBus.getDefault().post(event);
    }

    public void notifyAddDiscussion(String contents) {
        AddDiscussionEvent event = new AddDiscussionEvent();
        event.setContents(contents);
        EventBus.getDefault().post(event);
    }

    public void notifySelectedItemForRequest(ItemInfo selectedItem) {
        SelectedItemForRequestEvent event = new SelectedItemForRequestEvent();
        event.setSelectedItem(selectedItem);
        EventBus.getDefault().post(event);
    }

    public void notifyNewItemForRequest() {
        EventBus.getDefault().post(new NewItemForRequestEvent());
    }
    //删除物品，如果成功，就发送删除事件
    public BasicResponse deleteItem(Context context, Long itemId) throws JSClientException {
        // A failing API call throws before any event is posted. When it returns, the deleted event
        // and the user data sync happen whatever the response body reports.
        BasicResponse resp = ApiServiceManager.getInstance().getApiService(ItemApiService.class).deleteItem(itemId);
        //发送删除事件
        ItemDeletedEvent itemDeletedEvent=new ItemDeletedEvent();
        itemDeletedEvent.setItemId(itemId);
        EventBus.getDefault().post(itemDeletedEvent);
        //当删除物品之后，也重新从服务器端获取用户的所有数据信息
        UserService.getInstance(context).syncUserInfoAndNewNotice();
        return resp;
    }

}
