/*
 * Part of the stand-in for the app's REST backend (the real one is served by no registry): an
 * in-memory server for tests and runs. See BackendServer.
 */
package backend;

import com.zalbera.isharent.entity.AddressInfo;
import com.zalbera.isharent.entity.ExtendData;
import com.zalbera.isharent.entity.FeedEntity;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.entity.ItemRequest;
import com.zalbera.isharent.entity.NearbyOwnerInfo;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.entity.UserFavoriteInfo;
import com.zalbera.isharent.vo.AddFavoriteResponse;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.ItemDetailResponse;
import com.zalbera.isharent.vo.ItemSearchResponse;
import com.zalbera.isharent.vo.MyFavoritesResponse;
import com.zalbera.isharent.vo.NearbyOwnerResponse;
import com.zalbera.isharent.vo.OwnerItemsResponse;
import com.zalbera.isharent.vo.PublishItemResponse;
import com.zalbera.isharent.vo.RemoveFavoriteResponse;
import com.zalbera.isharent.vo.UpdateItemResponse;
import com.zalbera.isharent.vo.UserQueryResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Paths of ItemApiService (detail, owner list, keyword search, publish, update, delete, watch,
 * nearby owners) and FavoriteApiService. The paths the app never calls are left out.
 */
public class ItemHandlers {
    /** Order states in which the renter still holds or is about to get the item. */
    private static final List<Integer> ORDER_IN_PROCESS = Arrays.asList(0, 1, 2, 5);
    /** Items shown with each nearby owner. */
    private static final int OWNER_ITEMS_SHOWN = 4;

    public static void register(BackendServer server) {
        server.register("/item/detail.do", ItemHandlers::detail);
        server.register("/item/owner/{userId}/list.do", req -> {
            long owner = req.id("userId");
            req.store.user(owner);
            List<ItemInfo> all = views(req.store, req.store.itemsOf(owner), req.userId);
            OwnerItemsResponse r = new OwnerItemsResponse();
            r.setItemInfoList(Store.page(all, req.start(), req.size()));
            r.setTotal(all.size());
            return r;
        });
        server.register("/item/search_by_keywords_with_dismark.do", ItemHandlers::search);
        server.register("/item/publish.do", ItemHandlers::publish);
        server.register("/item/update.do", ItemHandlers::update);
        server.register("/item/del.do", ItemHandlers::delete);
        server.register("/item/watch_item.do", req -> {
            long me = req.me();
            ItemInfo it = req.store.item(req.id("item_id"));
            if (Long.valueOf(me).equals(it.getUserId())) {
                throw ApiError.bad("不能关注自己的物品");
            }
            req.store.watchersOf(it.getItemId()).add(me);
            return new BasicResponse();
        });
        server.register("/item/unwatch_item.do", req -> {
            long me = req.me();
            ItemInfo it = req.store.item(req.id("item_id"));
            req.store.watchersOf(it.getItemId()).remove(me);
            return new BasicResponse();
        });
        server.register("/item/nearby_owner_item_list.do", ItemHandlers::nearbyOwners);
        server.register("/item/favorite/add.do", req -> {
            long me = req.me();
            ItemInfo it = req.store.item(req.id("item_id"));
            if (Long.valueOf(me).equals(it.getUserId())) {
                throw ApiError.bad("不能收藏自己的物品");
            }
            Map<Long, Date> favs = req.store.favoritesOf(me);
            if (!favs.containsKey(it.getItemId())) {
                favs.put(it.getItemId(), new Date());
            }
            AddFavoriteResponse r = new AddFavoriteResponse();
            r.setFavoriteInfo(new UserFavoriteInfo());
            return r;
        });
        server.register("/item/favorite/remove.do", req -> {
            req.store.favoritesOf(req.me()).remove(req.id("item_id"));
            return new RemoveFavoriteResponse();
        });
        server.register("/item/favorite/list.do", ItemHandlers::favorites);
    }

    static List<ItemInfo> views(Store s, List<ItemInfo> items, Long viewerId) {
        List<ItemInfo> out = new ArrayList<ItemInfo>();
        for (ItemInfo it : items) {
            out.add(s.itemView(it, viewerId));
        }
        return out;
    }

    private static Object detail(Req req) throws ApiError {
        Store s = req.store;
        ItemInfo it = s.item(req.id("item_id"));
        ItemDetailResponse r = new ItemDetailResponse();
        r.setItemInfo(s.itemView(it, req.userId));
        boolean ordered = false;
        if (req.userId != null) {
            for (OrderInfo o : s.orders.values()) {
                if (it.getItemId().equals(o.getItemId()) && req.userId.equals(o.getUserId())
                        && ORDER_IN_PROCESS.contains(o.getStatus())) {
                    ordered = true;
                }
            }
        }
        r.setHasOrdered(ordered);
        r.setIsWatching(req.userId != null && s.watchersOf(it.getItemId()).contains(req.userId));
        r.setIsLending(it.getRenterId() != null && it.getRenterId() != 0);
        return r;
    }

    /** Items whose title, description or tags hold the keywords (every word), newest first. */
    private static Object search(Req req) throws ApiError {
        Store s = req.store;
        String[] words = req.str("keywords", "").toLowerCase().split("\\s+");
        List<ItemInfo> found = new ArrayList<ItemInfo>();
        List<ItemInfo> all = new ArrayList<ItemInfo>(s.items.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            ItemInfo it = all.get(i);
            String text = (nz(it.getTitle()) + " " + nz(it.getDescription()) + " " + nz(it.getTag()) + " "
                    + nz(it.getStandardTag())).toLowerCase();
            boolean all_ = words.length > 0 && !words[0].isEmpty();
            for (String w : words) {
                if (!w.isEmpty() && !text.contains(w)) {
                    all_ = false;
                }
            }
            if (all_) {
                found.add(s.itemView(it, req.userId));
            }
        }
        int start = req.start() > 0 ? req.start() : Store.cursor(req.str("cursorMark"));
        ItemSearchResponse r = new ItemSearchResponse();
        r.setSearchResult(HomeHandlers.queryResult(found, start, req.size()));
        return r;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** "url|url|" into a list, blanks dropped. */
    static List<String> splitImages(String images) {
        List<String> out = new ArrayList<String>();
        if (images != null) {
            for (String u : images.split("[|,]")) {
                if (!u.trim().isEmpty()) {
                    out.add(u.trim());
                }
            }
        }
        return out;
    }

    /** Copies the sent fields onto the item; only fields present are changed. */
    private static void apply(Req req, ItemInfo it) throws ApiError {
        if (req.str("title") != null) {
            it.setTitle(req.str("title"));
        }
        if (req.params.containsKey("description")) {
            it.setDescription(req.params.get("description").trim());
        }
        Double deposit = req.dbl("deposit");
        if (deposit != null) {
            if (deposit < 0) {
                throw ApiError.bad("押金不能为负数");
            }
            it.setDeposit(deposit);
        }
        Integer days = req.integer("max_rent_days");
        if (days != null) {
            if (days <= 0) {
                throw ApiError.bad("请设置最长借用时间");
            }
            it.setMaxRentDays(days);
        }
        if (req.str("location") != null) {
            it.setLocation(req.str("location"));
            it.setCity(Store.cityOf(it.getLocation()));
        }
        if (req.dbl("longitude") != null && req.dbl("latitude") != null) {
            it.setLongitude(req.dbl("longitude"));
            it.setLatitude(req.dbl("latitude"));
        }
        if (req.params.containsKey("tag")) {
            String tag = req.params.get("tag").trim();
            it.setTag(tag);
            it.setStandardTag(null);
            for (String t : tag.split("[,，]")) {
                if (!t.trim().isEmpty() && it.getStandardTag() == null) {
                    it.setStandardTag(t.trim());
                }
            }
            for (String t : tag.split("[,，]")) {
                if (req.store.standardTags.containsKey(t.trim())) {
                    it.setStandardTag(t.trim());
                    break;
                }
            }
        }
        List<String> gallery = splitImages(req.str("images"));
        if (!gallery.isEmpty()) {
            it.setGallery(gallery);
        }
        String cover = req.str("image_cover");
        it.setImageCover(cover != null ? cover : it.getGallery() == null || it.getGallery().isEmpty()
                ? null : it.getGallery().get(0));
        Integer delivery = req.integer("delivery_type");
        if (delivery != null) {
            if (it.getExtendData() == null) {
                it.setExtendData(new ExtendData());
            }
            it.getExtendData().setDeliveryType(delivery);
        }
    }

    private static Object publish(Req req) throws ApiError {
        Store s = req.store;
        long me = req.me();
        if (req.str("title") == null) {
            throw ApiError.bad("请填写物品名称");
        }
        if (splitImages(req.str("images")).isEmpty()) {
            throw ApiError.bad("请至少上传一张物品图片");
        }
        // the app sends 0 for "none" when it was opened with other extras (getLong's default)
        Long activityId = noneIfZero(req.lng("online_activity_id"));
        if (activityId != null && !s.activities.containsKey(activityId)) {
            throw ApiError.notFound("活动不存在");
        }
        Long requestId = noneIfZero(req.lng("item_request_id"));
        ItemRequest request = requestId == null ? null : s.itemRequests.get(requestId);
        if (requestId != null && request == null) {
            throw ApiError.notFound("求借不存在或已被删除");
        }
        ItemInfo it = new ItemInfo();
        it.setItemId(s.nextId("item"));
        it.setUserId(me);
        it.setDeposit(0.0);
        it.setExtendData(new ExtendData());
        apply(req, it);
        if (it.getLocation() == null || it.getLongitude() == null) {
            AddressInfo def = null;
            for (AddressInfo a : s.addressesOf(me)) {
                if (a.isDefault()) {
                    def = a;
                }
            }
            if (def == null) {
                throw ApiError.bad("请选择物品所在位置");
            }
            it.setLocation(def.getLocation());
            it.setCity(Store.cityOf(def.getLocation()));
            it.setLongitude(def.getLongitude());
            it.setLatitude(def.getLatitude());
        }
        it.setCreateTime(new Date());
        s.items.put(it.getItemId(), it);
        if (activityId != null) {
            s.itemActivity.put(it.getItemId(), activityId);
        }
        if (request != null) {
            ItemRequestHandlers.offer(s, request, it, me);
        }
        Store.Feed feed = s.addFeed(FeedEntity.ContentType.item, it.getItemId(), me, it.getCity(), it.getLocation());
        PublishItemResponse r = new PublishItemResponse();
        r.setItemInfo(s.itemView(it, me));
        r.setFeed(s.feedView(feed, me));
        return r;
    }

    private static Long noneIfZero(Long id) {
        return id != null && id == 0 ? null : id;
    }

    private static ItemInfo ownItem(Req req) throws ApiError {
        long me = req.me();
        ItemInfo it = req.store.item(req.id("item_id"));
        if (!Long.valueOf(me).equals(it.getUserId())) {
            throw ApiError.bad("只能操作自己的物品");
        }
        return it;
    }

    private static Object update(Req req) throws ApiError {
        Store s = req.store;
        ItemInfo it = ownItem(req);
        apply(req, it);
        Long activityId = req.lng("online_activity_id");
        if (activityId != null && s.activities.containsKey(activityId)) {
            s.itemActivity.put(it.getItemId(), activityId);
        }
        UpdateItemResponse r = new UpdateItemResponse();
        r.setItemInfo(s.itemView(it, req.userId));
        for (Store.Feed f : s.feeds) {
            if (f.type == FeedEntity.ContentType.item && f.refId == it.getItemId()) {
                f.city = it.getCity();
                f.province = Store.provinceOf(it.getLocation());
                r.setFeed(s.feedView(f, req.userId));
            }
        }
        return r;
    }

    private static Object delete(Req req) throws ApiError {
        Store s = req.store;
        ItemInfo it = ownItem(req);
        if (it.getRenterId() != null && it.getRenterId() != 0) {
            throw ApiError.bad("物品正在出借中，不能删除");
        }
        long id = it.getItemId();
        s.items.remove(id);
        s.itemActivity.remove(id);
        s.watches.remove(id);
        s.discussions.remove(id);
        for (Map<Long, Date> favs : s.favorites.values()) {
            favs.remove(id);
        }
        for (List<Store.Offer> offers : s.offers.values()) {
            for (Iterator<Store.Offer> i = offers.iterator(); i.hasNext(); ) {
                if (i.next().itemId == id) {
                    i.remove();
                }
            }
        }
        for (Iterator<Store.Feed> i = s.feeds.iterator(); i.hasNext(); ) {
            Store.Feed f = i.next();
            if (f.type == FeedEntity.ContentType.item && f.refId == id) {
                i.remove();
            }
        }
        return new BasicResponse();
    }

    /** Where a user is: the last reported position, else the default address, else an item's. */
    static Double[] position(Store s, long userId) {
        Store.User u = s.users.get(userId);
        if (u != null && u.info.getLatitude() != null && u.info.getLongitude() != null) {
            return new Double[]{u.info.getLatitude(), u.info.getLongitude()};
        }
        for (AddressInfo a : s.addressesOf(userId)) {
            if (a.isDefault()) {
                return new Double[]{a.getLatitude(), a.getLongitude()};
            }
        }
        for (ItemInfo it : s.itemsOf(userId)) {
            return new Double[]{it.getLatitude(), it.getLongitude()};
        }
        return new Double[]{null, null};
    }

    /** Users who own items, nearest first, each with a few of their items. */
    private static Object nearbyOwners(Req req) throws ApiError {
        final Store s = req.store;
        final Double lat = req.dbl("latitude");
        final Double lng = req.dbl("longitude");
        List<NearbyOwnerInfo> owners = new ArrayList<NearbyOwnerInfo>();
        for (Store.User u : s.users.values()) {
            long id = u.info.getUserId();
            List<ItemInfo> items = s.itemsOf(id);
            if (items.isEmpty()) {
                continue;
            }
            Double[] pos = position(s, id);
            NearbyOwnerInfo o = new NearbyOwnerInfo();
            o.setUserId(id);
            o.setNickname(u.info.getNickname());
            o.setAvatar(u.info.getAvatar());
            o.setSex(u.info.getSex());
            o.setItemCount(items.size());
            o.setReceivedCommentCount(s.userView(id).getReceivedCommentCount());
            o.setLatitude(pos[0]);
            o.setLongitude(pos[1]);
            o.setItemList(views(s, Store.page(items, 0, OWNER_ITEMS_SHOWN), req.userId));
            owners.add(o);
        }
        Collections.sort(owners, (a, b) -> Double.compare(
                Store.distanceKm(lat, lng, a.getLatitude(), a.getLongitude()),
                Store.distanceKm(lat, lng, b.getLatitude(), b.getLongitude())));
        int start = Store.cursor(req.str("cursorMark"));
        List<NearbyOwnerInfo> page = Store.page(owners, start, req.size());
        UserQueryResult q = new UserQueryResult();
        q.setOwnerList(page);
        q.setNextCursorMark(String.valueOf(start + page.size()));
        q.setDone(start + page.size() >= owners.size());
        NearbyOwnerResponse r = new NearbyOwnerResponse();
        r.setSearchResult(q);
        return r;
    }

    /** My favourites: nearest first with orderby=loc and a position, else the latest added first. */
    private static Object favorites(Req req) throws ApiError {
        final Store s = req.store;
        long me = req.me();
        List<ItemInfo> list = new ArrayList<ItemInfo>();
        for (Long id : s.favoritesOf(me).keySet()) {
            ItemInfo it = s.items.get(id);
            if (it != null) {
                list.add(s.itemView(it, me));
            }
        }
        Collections.reverse(list);
        final Double lat = req.dbl("latitude");
        final Double lng = req.dbl("longitude");
        if ("loc".equals(req.str("orderby")) && lat != null && lng != null) {
            Collections.sort(list, (a, b) -> Double.compare(
                    Store.distanceKm(lat, lng, a.getLatitude(), a.getLongitude()),
                    Store.distanceKm(lat, lng, b.getLatitude(), b.getLongitude())));
        }
        MyFavoritesResponse r = new MyFavoritesResponse();
        r.setItemInfoList(Store.page(list, req.start(), req.size()));
        r.setCount(list.size());
        return r;
    }
}
