/*
 * Part of the stand-in for the app's REST backend (the real one is served by no registry): an
 * in-memory server for tests and runs. See BackendServer.
 */
package backend;

import com.zalbera.isharent.entity.OnlineActivityInfo;
import com.zalbera.isharent.entity.SpecialCollectionInfo;
import com.zalbera.isharent.vo.OnlineActivitiesResponse;
import com.zalbera.isharent.vo.SpecialCollectionsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The two list pages of SpecialCollectionApiService and OnlineActivityApiService, which
 * ScListFragment and OnlineActivityListFragment (hosted by AllScAndOnlineActivity) call. Both list
 * newest first.
 */
public class DiscoveryListHandlers {

    public static void register(BackendServer server) {
        server.register("/sc/list/page.do", DiscoveryListHandlers::specialList);
        server.register("/online_activity/list.do", DiscoveryListHandlers::activityList);
    }

    /**
     * Special collections with an id below sc_id (a missing or 0 sc_id asks for the first page),
     * with the total count of all of them.
     */
    private static Object specialList(Req req) throws ApiError {
        Long after = req.lng("sc_id");
        List<Long> ids = new ArrayList<Long>(req.store.specials.keySet());
        Collections.sort(ids, Collections.reverseOrder());
        List<SpecialCollectionInfo> page = new ArrayList<SpecialCollectionInfo>();
        for (Long id : ids) {
            if (page.size() >= req.size()) {
                break;
            }
            if (after == null || after <= 0 || id < after) {
                page.add(Store.copy(req.store.specials.get(id).info));
            }
        }
        SpecialCollectionsResponse r = new SpecialCollectionsResponse();
        r.setSpecialCollectionInfoList(page);
        r.setTotal(ids.size());
        return r;
    }

    /** One page (start, size) of online activities with their item counts, and the total. */
    private static Object activityList(Req req) throws ApiError {
        List<Long> ids = new ArrayList<Long>(req.store.activities.keySet());
        Collections.sort(ids, Collections.reverseOrder());
        List<OnlineActivityInfo> page = new ArrayList<OnlineActivityInfo>();
        for (Long id : Store.page(ids, req.start(), req.size())) {
            OnlineActivityInfo info = Store.copy(req.store.activities.get(id).info);
            int count = 0;
            for (Map.Entry<Long, Long> e : req.store.itemActivity.entrySet()) {
                if (e.getValue().equals(id) && req.store.items.containsKey(e.getKey())) {
                    count++;
                }
            }
            info.setItemCount(count);
            page.add(info);
        }
        OnlineActivitiesResponse r = new OnlineActivitiesResponse();
        r.setOnlineActivityList(page);
        r.setTotal(ids.size());
        return r;
    }
}
