/*
 * Part of the stand-in for the app's REST backend (the real one is served by no registry): an
 * in-memory server for tests and runs. See BackendServer.
 */
package backend;

import com.zalbera.isharent.entity.FeedEntity;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.entity.ItemRequest;
import com.zalbera.isharent.vo.AddItem4RequestResponse;
import com.zalbera.isharent.vo.AddItemRequestResponse;
import com.zalbera.isharent.vo.AvailableItemsResponse;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.ItemRequestDetailResponse;
import com.zalbera.isharent.vo.RemoveItem4RequestResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * ItemRequestApiService: borrow requests ("I want to borrow ..."), each with a reply thread and a
 * timeline entry, and the items users offer for them ("I have").
 */
public final class ItemRequestHandlers {

    private ItemRequestHandlers() {
    }

    public static void register(BackendServer server) {
        server.register("/item_request/add.do", ItemRequestHandlers::add);
        server.register("/item_request/del.do", ItemRequestHandlers::delete);
        server.register("/item_request/detail.do", req -> {
            ItemRequestDetailResponse r = new ItemRequestDetailResponse();
            r.setItemRequest(req.store.itemRequestView(request(req.store, req.id("item_request_id"))));
            return r;
        });
        server.register("/item_request/item_list.do", ItemRequestHandlers::offeredItems);
        server.register("/item_request/add_item_for_request.do", ItemRequestHandlers::addOffer);
        server.register("/item_request/remove_item_for_request.do", ItemRequestHandlers::removeOffer);
    }

    /**
     * POST title, statement, longitude, latitude, location, duration, tag: publishes a request,
     * its reply thread and its timeline entry; answers both the request and its feed.
     */
    private static Object add(Req req) throws ApiError {
        long me = req.me();
        Store store = req.store;
        String title = req.str("title");
        if (title == null) {
            throw ApiError.bad("请输入想借的物品名称");
        }
        ItemRequest r = new ItemRequest();
        r.setId(store.nextId("itemRequest"));
        r.setUserId(me);
        r.setTitle(title);
        r.setStatement(req.str("statement", ""));
        r.setDuration(req.integer("duration", 0));
        r.setTag(req.str("tag"));
        r.setLocation(req.str("location"));
        r.setCity(Store.cityOf(r.getLocation()));
        Double lng = req.dbl("longitude");
        Double lat = req.dbl("latitude");
        // longitude and latitude are primitives in the app, so 0/0 stands for "not known".
        if (lng != null && lat != null && !(lng == 0 && lat == 0)) {
            r.setLongitude(lng);
            r.setLatitude(lat);
        }
        r.setCreateTime(new Date());
        r.setThreadId(store.newThread("itemRequest", r.getId(), title).id);
        store.itemRequests.put(r.getId(), r);
        Store.Feed feed = store.addFeed(FeedEntity.ContentType.itemRequest, r.getId(), me, r.getCity(), r.getLocation());
        feed.createTime = r.getCreateTime();
        AddItemRequestResponse resp = new AddItemRequestResponse();
        resp.setItemRequest(store.itemRequestView(r));
        resp.setFeed(store.feedView(feed, me));
        return resp;
    }

    /** POST id: the author deletes a request; its offers and thread go with it. */
    private static Object delete(Req req) throws ApiError {
        long me = req.me();
        Store store = req.store;
        ItemRequest r = request(store, req.id("id"));
        if (r.getUserId() == null || r.getUserId() != me) {
            throw ApiError.bad("只能删除自己发布的求借");
        }
        store.itemRequests.remove(r.getId());
        store.offers.remove(r.getId());
        if (r.getThreadId() != null) {
            store.threads.remove(r.getThreadId());
        }
        return new BasicResponse();
    }

    /**
     * GET item_request_id, cursor, size: the items offered for a request, newest offer first.
     * cursor is the id of the last item the caller holds (0 or none: from the start).
     */
    private static Object offeredItems(Req req) throws ApiError {
        Store store = req.store;
        ItemRequest r = request(store, req.id("item_request_id"));
        List<ItemInfo> all = new ArrayList<ItemInfo>();
        List<Store.Offer> offers = store.offers.get(r.getId());
        if (offers != null) {
            for (int i = offers.size() - 1; i >= 0; i--) {
                Store.Offer o = offers.get(i);
                ItemInfo it = store.items.get(o.itemId);
                if (it != null) {
                    ItemInfo v = store.itemView(it, req.userId);
                    v.setResponseTime(o.time);
                    all.add(v);
                }
            }
        }
        Long cursor = req.lng("cursor");
        int start = 0;
        if (cursor != null && cursor != 0) {
            start = all.size();
            for (int i = 0; i < all.size(); i++) {
                if (cursor.equals(all.get(i).getItemId())) {
                    start = i + 1;
                    break;
                }
            }
        }
        AvailableItemsResponse resp = new AvailableItemsResponse();
        resp.setItemList(Store.page(all, start, req.size()));
        resp.setTotal(all.size());
        return resp;
    }

    /**
     * POST item_request_id, item_id: the caller offers one of their items; the author gets an
     * item_response notice. Offering an item already offered changes nothing.
     */
    private static Object addOffer(Req req) throws ApiError {
        long me = req.me();
        Store store = req.store;
        ItemRequest r = request(store, req.id("item_request_id"));
        ItemInfo item = store.item(req.id("item_id"));
        if (item.getUserId() == null || item.getUserId() != me) {
            throw ApiError.bad("只能推荐自己的物品");
        }
        if (r.getUserId() != null && r.getUserId() == me) {
            throw ApiError.bad("不能响应自己的求借");
        }
        offer(store, r, item, me);
        AddItem4RequestResponse resp = new AddItem4RequestResponse();
        resp.setItemRequest(store.itemRequestView(r));
        return resp;
    }

    /**
     * POST item_request_id, item_id: the owner of an offered item takes it back. An item that is
     * not offered changes nothing.
     */
    private static Object removeOffer(Req req) throws ApiError {
        long me = req.me();
        Store store = req.store;
        ItemRequest r = request(store, req.id("item_request_id"));
        long itemId = req.id("item_id");
        List<Store.Offer> offers = store.offers.get(r.getId());
        if (offers != null) {
            for (Iterator<Store.Offer> it = offers.iterator(); it.hasNext(); ) {
                Store.Offer o = it.next();
                if (o.itemId == itemId) {
                    if (o.userId != me) {
                        throw ApiError.bad("只能撤回自己推荐的物品");
                    }
                    it.remove();
                }
            }
        }
        RemoveItem4RequestResponse resp = new RemoveItem4RequestResponse();
        resp.setItemRequest(store.itemRequestView(r));
        return resp;
    }

    /**
     * Records that userId offers item for request r (once per item) and tells the request's author
     * with an item_response notice. Also for an item published for a request (item_request_id of
     * /item/publish.do).
     */
    public static void offer(Store store, ItemRequest r, ItemInfo item, long userId) {
        List<Store.Offer> offers = store.offers.get(r.getId());
        if (offers == null) {
            offers = new ArrayList<Store.Offer>();
            store.offers.put(r.getId(), offers);
        }
        for (Store.Offer o : offers) {
            if (o.itemId == item.getItemId()) {
                return;
            }
        }
        Store.Offer o = new Store.Offer();
        o.itemId = item.getItemId();
        o.userId = userId;
        o.time = new Date();
        offers.add(o);
        if (r.getUserId() != null) {
            store.notify(r.getUserId(), userId, "item_response", Store.map(
                    "item_request", Store.map("itemRequestId", r.getId(), "threadId", r.getThreadId(), "title", r.getTitle()),
                    "item", Store.itemRef(item)));
        }
    }

    /** The stored request; 404 when unknown or deleted. */
    static ItemRequest request(Store store, long id) throws ApiError {
        ItemRequest r = store.itemRequests.get(id);
        if (r == null) {
            throw ApiError.notFound("求借不存在或已被删除");
        }
        return r;
    }
}
