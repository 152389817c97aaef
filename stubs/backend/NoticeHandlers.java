/*
 * Part of the stand-in for the app's REST backend (the real one is served by no registry): an
 * in-memory server for tests and runs. See BackendServer.
 */
package backend;

import com.zalbera.isharent.entity.NoticeInfo;
import com.zalbera.isharent.entity.UnreadMessageCountInfo;
import com.zalbera.isharent.vo.NewNoticeResponse;
import com.zalbera.isharent.vo.NoticeResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * NoticeApiService (the list the app calls) and UserApiService's /new_notice.do: the caller's
 * notices, left by Store.notify when another user acts on theirs, and the unread counters the
 * badges show.
 */
public final class NoticeHandlers {

    private NoticeHandlers() {
    }

    public static void register(BackendServer server) {
        server.register("/notice/list_all.do", NoticeHandlers::listAll);
        server.register("/new_notice.do", NoticeHandlers::newNotice);
    }

    /** GET start, size, mark_as_readed (1: the page is marked read): the caller's notices, newest first. */
    private static Object listAll(Req req) throws ApiError {
        long me = req.me();
        boolean markRead = req.integer("mark_as_readed", 0) == 1;
        List<NoticeInfo> page = new ArrayList<NoticeInfo>();
        for (Store.Notice n : Store.page(req.store.noticesOf(me), req.start(), req.size())) {
            NoticeInfo info = new NoticeInfo();
            info.setType(n.type);
            info.setCreateTime(n.createTime);
            NoticeInfo.Content content = new NoticeInfo.Content();
            content.setData(new LinkedHashMap<String, Object>(n.data));
            info.setContent(content);
            page.add(info);
            if (markRead) {
                n.read = true;
            }
        }
        NoticeResponse r = new NoticeResponse();
        r.setNoticeInfoList(page);
        return r;
    }

    /**
     * GET: unread notices, orders with news as owner and as renter (chat counts come from the IM
     * service, so unreadDirectMessageSession is 0), and the time of the last change in seconds.
     */
    private static Object newNotice(Req req) throws ApiError {
        long me = req.me();
        Store store = req.store;
        OrderHandlers.sweep(store);
        int unread = 0;
        Date last = OrderHandlers.lastChange(store, me);
        for (Store.Notice n : store.noticesOf(me)) {
            if (!n.read) {
                unread++;
            }
            if (last == null || n.createTime.after(last)) {
                last = n.createTime;
            }
        }
        UnreadMessageCountInfo info = new UnreadMessageCountInfo();
        info.setUserId(me);
        info.setUnreadDirectMessageSession(0);
        info.setUnreadCommonNotice(unread);
        info.setUnreadOrderAsOwner(OrderHandlers.unreadCount(store, me, true));
        info.setUnreadOrderAsRenter(OrderHandlers.unreadCount(store, me, false));
        info.setLastUpdateTime(last == null ? 0L : last.getTime() / 1000);
        NewNoticeResponse r = new NewNoticeResponse();
        r.setUnreadMessageCountInfo(info);
        return r;
    }
}
