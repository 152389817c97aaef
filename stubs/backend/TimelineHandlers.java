/*
 * Part of the stand-in for the app's REST backend (the real one is served by no registry): an
 * in-memory server for tests and runs. See BackendServer.
 */
package backend;

import com.zalbera.isharent.entity.BannerInfo;
import com.zalbera.isharent.entity.FeedEntity;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.entity.ItemRequest;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.vo.CityTimelineResponse;
import com.zalbera.isharent.vo.UserTimelineResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * TimelineApiService: what was published (items and borrow requests, as FeedEntity of their
 * content type), newest first, by the city around a point, by a named city or province, or by
 * user. Paging is by cursor: the id of the last entry the caller holds (0 or none: the newest);
 * nextCursor is null on the last page. The first page of the area timelines also carries the
 * owners of items there and the banner (the special collections and online activities).
 */
public final class TimelineHandlers {

    /** How far from the point an entry counts as in the same city. */
    static final double CITY_RADIUS_KM = 50;
    /** Owners shown in the feed header at most. */
    static final int MAX_OWNERS = 10;

    private TimelineHandlers() {
    }

    public static void register(BackendServer server) {
        server.register("/timeline/list_by_city_before.do", TimelineHandlers::byCity);
        server.register("/timeline/list_by_province_before.do", TimelineHandlers::byProvince);
        server.register("/timeline/list_by_user_before.do", TimelineHandlers::byUser);
    }

    /**
     * GET longitude, latitude, content_type, cursor, size: entries of the city the point lies in
     * (the city of the nearest entry within {@link #CITY_RADIUS_KM}) and those near the point; all
     * entries when the point is 0/0 (not known).
     */
    private static Object byCity(Req req) throws ApiError {
        Store store = req.store;
        final Double lng = req.dbl("longitude");
        final Double lat = req.dbl("latitude");
        Predicate<Store.Feed> area;
        if (lng == null || lat == null || (lng == 0 && lat == 0)) {
            area = f -> true;
        } else {
            String city = null;
            double nearest = Double.MAX_VALUE;
            for (Store.Feed f : store.feeds) {
                double d = distance(store, f, lat, lng);
                if (d <= CITY_RADIUS_KM && d < nearest && f.city != null) {
                    nearest = d;
                    city = f.city;
                }
            }
            final String pointCity = city;
            area = f -> (pointCity != null && pointCity.equals(f.city)) || distance(store, f, lat, lng) <= CITY_RADIUS_KM;
        }
        return areaPage(req, area, lat, lng);
    }

    /**
     * GET province, content_type, cursor, size: entries whose city or province is the one sent
     * (FeedFragment sends a city such as "北京市" here; "全部" means everywhere).
     */
    private static Object byProvince(Req req) throws ApiError {
        String place = norm(req.str("province"));
        Predicate<Store.Feed> area;
        if (place == null || "全部".equals(place)) {
            area = f -> true;
        } else {
            area = f -> place.equals(norm(f.city)) || place.equals(norm(f.province));
        }
        return areaPage(req, area, null, null);
    }

    /** GET user_id, cursor, size: what one user published. */
    private static Object byUser(Req req) throws ApiError {
        final long userId = req.id("user_id");
        UserTimelineResponse r = new UserTimelineResponse();
        List<FeedEntity> feeds = new ArrayList<FeedEntity>();
        r.setNextCursor(page(req, f -> f.userId == userId, feeds));
        r.setFeedList(feeds);
        return r;
    }

    private static CityTimelineResponse areaPage(Req req, Predicate<Store.Feed> area, Double lat, Double lng) throws ApiError {
        Store store = req.store;
        String type = req.str("content_type");
        Predicate<Store.Feed> filter = type == null ? area : area.and(f -> f.type != null && f.type.name().equals(type));
        CityTimelineResponse r = new CityTimelineResponse();
        List<FeedEntity> feeds = new ArrayList<FeedEntity>();
        r.setNextCursor(page(req, filter, feeds));
        r.setFeedList(feeds);
        Long cursor = req.lng("cursor");
        if (cursor == null || cursor == 0) {
            r.setUserList(owners(store, area, lat, lng));
            r.setElementList(banner(store));
        }
        return r;
    }

    /**
     * Fills out with the page of matching entries after the cursor; answers the next cursor, or
     * null when nothing matching follows.
     */
    private static Long page(Req req, Predicate<Store.Feed> filter, List<FeedEntity> out) throws ApiError {
        Store store = req.store;
        List<Store.Feed> all = newestFirst(store);
        Long cursor = req.lng("cursor");
        int start = 0;
        if (cursor != null && cursor != 0) {
            start = all.size();
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).id == cursor) {
                    start = i + 1;
                    break;
                }
            }
        }
        int size = req.size();
        Long last = null;
        for (int i = start; i < all.size(); i++) {
            Store.Feed f = all.get(i);
            if (!filter.test(f)) {
                continue;
            }
            FeedEntity e = store.feedView(f, req.userId);
            if (e == null) {
                continue;
            }
            if (out.size() == size) {
                return last;
            }
            out.add(e);
            last = f.id;
        }
        return null;
    }

    /** Owners of the items in the area, nearest first (most items first without a point). */
    private static List<UserInfo> owners(Store store, Predicate<Store.Feed> area, Double lat, Double lng) {
        Map<Long, Double> score = new LinkedHashMap<Long, Double>();
        for (Store.Feed f : newestFirst(store)) {
            if (f.type != FeedEntity.ContentType.item || !area.test(f)) {
                continue;
            }
            ItemInfo it = store.items.get(f.refId);
            if (it == null || it.getUserId() == null || !store.users.containsKey(it.getUserId())) {
                continue;
            }
            Double old = score.get(it.getUserId());
            if (lat != null && lng != null) {
                double d = Store.distanceKm(lat, lng, it.getLatitude(), it.getLongitude());
                score.put(it.getUserId(), old == null ? d : Math.min(old, d));
            } else {
                score.put(it.getUserId(), old == null ? -1 : old - 1);
            }
        }
        List<Map.Entry<Long, Double>> sorted = new ArrayList<Map.Entry<Long, Double>>(score.entrySet());
        sorted.sort((a, b) -> Double.compare(a.getValue(), b.getValue()));
        List<UserInfo> out = new ArrayList<UserInfo>();
        for (Map.Entry<Long, Double> e : sorted) {
            if (out.size() == MAX_OWNERS) {
                break;
            }
            try {
                out.add(store.userView(e.getKey()));
            } catch (ApiError ignored) {
                // user gone
            }
        }
        return out;
    }

    /** The banner: each special collection, then each online activity, with its picture. */
    static List<BannerInfo.Element> banner(Store store) {
        List<BannerInfo.Element> out = new ArrayList<BannerInfo.Element>();
        for (Store.Special s : store.specials.values()) {
            BannerInfo.Element e = new BannerInfo.Element();
            e.setElementType(BannerInfo.ElementType.Special);
            e.setElementId(s.info.getScId());
            e.setPicUrl(s.info.getLargePicUrl());
            out.add(e);
        }
        for (Store.Activity a : store.activities.values()) {
            BannerInfo.Element e = new BannerInfo.Element();
            e.setElementType(BannerInfo.ElementType.OnlineActivity);
            e.setElementId(a.info.getId());
            e.setPicUrl(a.info.getPicUrl());
            out.add(e);
        }
        return out;
    }

    private static List<Store.Feed> newestFirst(Store store) {
        List<Store.Feed> all = new ArrayList<Store.Feed>(store.feeds);
        all.sort((a, b) -> {
            int c = b.createTime.compareTo(a.createTime);
            return c != 0 ? c : Long.compare(b.id, a.id);
        });
        return all;
    }

    /** Distance in km from the point to the entry's item or request; MAX_VALUE when unknown. */
    private static double distance(Store store, Store.Feed f, double lat, double lng) {
        if (f.type == FeedEntity.ContentType.item) {
            ItemInfo it = store.items.get(f.refId);
            return it == null ? Double.MAX_VALUE : Store.distanceKm(lat, lng, it.getLatitude(), it.getLongitude());
        }
        if (f.type == FeedEntity.ContentType.itemRequest) {
            ItemRequest r = store.itemRequests.get(f.refId);
            return r == null ? Double.MAX_VALUE : Store.distanceKm(lat, lng, r.getLatitude(), r.getLongitude());
        }
        return Double.MAX_VALUE;
    }

    /** A place name without its trailing 市 or 省, so "北京" and "北京市" match. */
    private static String norm(String place) {
        if (place == null) {
            return null;
        }
        place = place.trim();
        if (place.length() > 1 && (place.endsWith("市") || place.endsWith("省"))) {
            place = place.substring(0, place.length() - 1);
        }
        return place.isEmpty() ? null : place;
    }
}
