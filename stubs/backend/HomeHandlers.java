/*
 * Part of the stand-in for the app's REST backend (the real one is served by no registry): an
 * in-memory server for tests and runs. See BackendServer.
 */
package backend;

import com.zalbera.isharent.entity.HomeSpecialInfo;
import com.zalbera.isharent.entity.HomeTagInfo;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.entity.OnlineActivityInfo;
import com.zalbera.isharent.entity.StandardTagTabInfo;
import com.zalbera.isharent.entity.ThreadInfo;
import com.zalbera.isharent.vo.HomeResponse;
import com.zalbera.isharent.vo.InterestItemResponse;
import com.zalbera.isharent.vo.ItemQueryResult;
import com.zalbera.isharent.vo.OnlineActivityDetailResponse;
import com.zalbera.isharent.vo.SpecialCollectionDetailResponse;
import com.zalbera.isharent.vo.StandardTagDetailResponse;
import com.zalbera.isharent.vo.StandardTagTabsResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Paths of HomeApiService, StandardTagApiService, SpecialCollectionApiService and
 * OnlineActivityApiService (the two list pages are served by DiscoveryListHandlers).
 */
public class HomeHandlers {
    /** Interest items per page of the home recommend card. */
    private static final int INTEREST_PAGE = 3;
    /** Items a special shows on the home page (the home list draws exactly three rows). */
    private static final int SPECIAL_HOME_ITEMS = 3;

    public static void register(BackendServer server) {
        server.register("/home/tag_page.do", HomeHandlers::homePage);
        server.register("/home/interestItem.do", HomeHandlers::moreInterestItems);
        server.register("/app_config/get.do", HomeHandlers::appConfig);
        server.register("/stag/get.do", HomeHandlers::standardTag);
        server.register("/sc/detail.do", HomeHandlers::specialDetail);
        server.register("/online_activity/detail.do", HomeHandlers::activityDetail);
    }

    private static String callerKey(Req req) {
        return req.userId != null ? "u" + req.userId : "d" + req.headers.get("device_id");
    }

    private static Object homePage(Req req) {
        Store s = req.store;
        HomeResponse r = new HomeResponse();
        List<ItemInfo> interest = interestItems(req);
        r.setInterestItemList(Store.page(interest, 0, INTEREST_PAGE));
        req.store.interestCursor.put(callerKey(req), INTEREST_PAGE);
        r.setHasMoreItem(interest.size() > INTEREST_PAGE);
        HomeTagInfo tagInfo = new HomeTagInfo();
        ArrayList<HomeTagInfo.Tag> tags = new ArrayList<HomeTagInfo.Tag>();
        for (String name : s.homeTags) {
            HomeTagInfo.Tag t = new HomeTagInfo.Tag();
            t.setTag(name);
            tags.add(t);
        }
        tagInfo.setTagList(tags);
        r.setTagInfo(tagInfo);
        List<HomeSpecialInfo> specials = new ArrayList<HomeSpecialInfo>();
        for (Store.Special sp : s.specials.values()) {
            List<ItemInfo> items = s.itemViews(sp.itemIds, req.userId);
            if (items.size() < SPECIAL_HOME_ITEMS) {
                continue;
            }
            HomeSpecialInfo h = new HomeSpecialInfo();
            h.setScId(sp.info.getScId());
            h.setTitle(sp.info.getTitle());
            h.setItemList(Store.page(items, 0, SPECIAL_HOME_ITEMS));
            specials.add(h);
        }
        r.setSpecialList(specials);
        return r;
    }

    private static Object moreInterestItems(Req req) {
        List<ItemInfo> interest = interestItems(req);
        Integer from = req.store.interestCursor.get(callerKey(req));
        int start = from == null ? 0 : from;
        List<ItemInfo> page = Store.page(interest, start, INTEREST_PAGE);
        req.store.interestCursor.put(callerKey(req), start + page.size());
        InterestItemResponse r = new InterestItemResponse();
        r.setInterestItemList(page);
        r.setHasMoreItem(start + page.size() < interest.size());
        return r;
    }

    /**
     * Items of others that match the caller's interests (an interest names a tab of standard tags,
     * or is a tag itself), newest first; every item of others when nothing matches or the caller
     * has no interest.
     */
    private static List<ItemInfo> interestItems(Req req) {
        Store s = req.store;
        Set<String> wanted = new HashSet<String>();
        Store.User me = req.userId == null ? null : s.users.get(req.userId);
        if (me != null && me.info.getInterest() != null) {
            for (String interest : me.info.getInterest().split("[,，]")) {
                interest = interest.trim();
                if (interest.isEmpty()) {
                    continue;
                }
                wanted.add(interest);
                for (StandardTagTabInfo tab : s.standardTagTabs) {
                    if (interest.equals(tab.getTabName()) && tab.getStandardTags() != null) {
                        wanted.addAll(tab.getStandardTags());
                    }
                }
            }
        }
        List<ItemInfo> matching = new ArrayList<ItemInfo>();
        List<ItemInfo> others = new ArrayList<ItemInfo>();
        List<ItemInfo> all = new ArrayList<ItemInfo>(s.items.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            ItemInfo it = all.get(i);
            if (req.userId != null && req.userId.equals(it.getUserId())) {
                continue;
            }
            others.add(s.itemView(it, req.userId));
            if (hasAnyTag(it, wanted)) {
                matching.add(others.get(others.size() - 1));
            }
        }
        return matching.isEmpty() ? others : matching;
    }

    /** True when the item's tags or standard tag include one of names. */
    static boolean hasAnyTag(ItemInfo it, Set<String> names) {
        if (it.getStandardTag() != null && names.contains(it.getStandardTag())) {
            return true;
        }
        if (it.getTag() != null) {
            for (String t : it.getTag().split("[,，]")) {
                if (names.contains(t.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** /app_config/get.do: key standard_tag_list_of_add_item gives the tag tabs for publishing. */
    private static Object appConfig(Req req) throws ApiError {
        String key = req.required("key");
        if ("standard_tag_list_of_add_item".equals(key)) {
            StandardTagTabsResponse r = new StandardTagTabsResponse();
            List<StandardTagTabInfo> tabs = new ArrayList<StandardTagTabInfo>();
            for (StandardTagTabInfo t : req.store.standardTagTabs) {
                tabs.add(Store.copy(t));
            }
            r.setStandardTagTabList(tabs);
            return r;
        }
        throw ApiError.notFound("配置不存在: " + key);
    }

    /** Items under a standard tag, newest first, paged by cursorMark (an offset). */
    private static Object standardTag(Req req) throws ApiError {
        Store s = req.store;
        String name = req.required("name");
        StandardTagDetailResponse.StandardTag header = new StandardTagDetailResponse.StandardTag();
        header.setName(name);
        Store.StandardTag known = s.standardTags.get(name);
        if (known != null) {
            header.setDescription(known.description);
            header.setHeaderImageUrl(known.headerImageUrl);
        } else {
            header.setDescription("");
        }
        Set<String> names = new HashSet<String>();
        names.add(name);
        List<ItemInfo> found = new ArrayList<ItemInfo>();
        List<ItemInfo> all = new ArrayList<ItemInfo>(s.items.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            if (hasAnyTag(all.get(i), names)) {
                found.add(s.itemView(all.get(i), req.userId));
            }
        }
        StandardTagDetailResponse r = new StandardTagDetailResponse();
        r.setStandardTag(header);
        r.setItemList(queryResult(found, Store.cursor(req.str("cursorMark")), req.size()));
        return r;
    }

    /** One page of items with the next offset as cursor and done when nothing follows. */
    static ItemQueryResult queryResult(List<ItemInfo> all, int start, int size) {
        ItemQueryResult q = new ItemQueryResult();
        List<ItemInfo> page = Store.page(all, start, size);
        q.setItemList(page);
        q.setNextCursorMark(String.valueOf(start + page.size()));
        q.setDone(start + page.size() >= all.size());
        return q;
    }

    private static ThreadInfo threadInfo(Store s, long threadId) {
        ThreadInfo t = new ThreadInfo();
        t.setThreadId(threadId);
        Store.Thread thread = s.threads.get(threadId);
        t.setReplyCount(thread == null ? 0 : thread.posts.size());
        return t;
    }

    private static Object specialDetail(Req req) throws ApiError {
        Store.Special sp = req.store.specials.get(req.id("sc_id"));
        if (sp == null) {
            throw ApiError.notFound("专题不存在");
        }
        SpecialCollectionDetailResponse r = new SpecialCollectionDetailResponse();
        r.setSpecialCollectionInfo(Store.copy(sp.info));
        r.setThread(threadInfo(req.store, sp.threadId));
        return r;
    }

    /** The activity with its items (newest first) and reply thread. */
    private static Object activityDetail(Req req) throws ApiError {
        long id = req.id("id");
        Store.Activity a = req.store.activities.get(id);
        if (a == null) {
            throw ApiError.notFound("活动不存在");
        }
        List<Long> ids = new ArrayList<Long>();
        for (Map.Entry<Long, Long> e : req.store.itemActivity.entrySet()) {
            if (e.getValue() == id && req.store.items.containsKey(e.getKey())) {
                ids.add(e.getKey());
            }
        }
        java.util.Collections.sort(ids, java.util.Collections.reverseOrder());
        OnlineActivityInfo info = Store.copy(a.info);
        info.setItemCount(ids.size());
        OnlineActivityDetailResponse r = new OnlineActivityDetailResponse();
        r.setOnlineActivity(info);
        r.setItems(req.store.itemViews(ids, req.userId));
        r.setThread(threadInfo(req.store, a.threadId));
        return r;
    }
}
