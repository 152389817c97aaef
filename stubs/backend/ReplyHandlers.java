/*
 * Part of the stand-in for the app's REST backend (the real one is served by no registry): an
 * in-memory server for tests and runs. See BackendServer.
 */
package backend;

import com.zalbera.isharent.entity.ItemRequest;
import com.zalbera.isharent.entity.ReplyInfo;
import com.zalbera.isharent.entity.ThreadInfo;
import com.zalbera.isharent.vo.AddReplyResponse;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.ReplyListResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * ReplyApiService: the reply threads ("posts") of special collections, online activities and
 * borrow requests. A reply to a user tells that user (reply_to); a reply on a borrow request tells
 * its author (post).
 */
public final class ReplyHandlers {

    private ReplyHandlers() {
    }

    public static void register(BackendServer server) {
        server.register("/reply/list_post.do", ReplyHandlers::list);
        server.register("/reply/add_post.do", ReplyHandlers::add);
        server.register("/reply/del_post.do", ReplyHandlers::delete);
    }

    /** GET thread_id, start, size, reverse: a page of replies, oldest first (reverse: newest first). */
    private static Object list(Req req) throws ApiError {
        Store.Thread t = thread(req);
        List<Store.Post> posts = new ArrayList<Store.Post>(t.posts);
        if (req.bool("reverse", false)) {
            java.util.Collections.reverse(posts);
        }
        List<ReplyInfo> page = new ArrayList<ReplyInfo>();
        for (Store.Post p : Store.page(posts, req.start(), req.size())) {
            page.add(view(req.store, p));
        }
        ReplyListResponse r = new ReplyListResponse();
        r.setReplyInfoList(page);
        r.setThread(threadInfo(t));
        return r;
    }

    /**
     * POST thread_id, body, reply_to_user_id (optional): adds the caller's reply; answers it and,
     * on a borrow request's thread, the request with its new comment count.
     */
    private static Object add(Req req) throws ApiError {
        long me = req.me();
        Store store = req.store;
        Store.Thread t = thread(req);
        String body = req.str("body");
        if (body == null) {
            throw ApiError.bad("请输入评论内容");
        }
        Long replyTo = req.lng("reply_to_user_id");
        if (replyTo != null && (replyTo == 0 || !store.users.containsKey(replyTo))) {
            replyTo = null;
        }
        Store.Post p = new Store.Post();
        p.id = store.nextId("post");
        p.threadId = t.id;
        p.userId = me;
        p.replyToUserId = replyTo;
        p.body = body;
        p.createTime = new Date();
        t.posts.add(p);

        ItemRequest request = "itemRequest".equals(t.type) ? store.itemRequests.get(t.refId) : null;
        if (replyTo != null) {
            store.notify(replyTo, me, "reply_to", Store.map("thread", Store.map("threadId", t.id,
                    "threadType", t.type, "refId", t.refId, "title", t.title)));
        }
        if (request != null && request.getUserId() != null && !request.getUserId().equals(replyTo)) {
            Map<String, Object> thread = Store.map("threadId", t.id, "threadType", t.type, "refId", t.refId,
                    "title", t.title);
            store.notify(request.getUserId(), me, "post", Store.map("thread", thread));
        }
        AddReplyResponse r = new AddReplyResponse();
        r.setReplyInfo(view(store, p));
        r.setItemRequest(request == null ? null : store.itemRequestView(request));
        return r;
    }

    /** POST thread_id, post_id: the author deletes their reply. */
    private static Object delete(Req req) throws ApiError {
        long me = req.me();
        Store.Thread t = thread(req);
        long postId = req.id("post_id");
        for (Store.Post p : t.posts) {
            if (p.id == postId) {
                if (p.userId != me) {
                    throw ApiError.bad("只能删除自己的评论");
                }
                t.posts.remove(p);
                return new BasicResponse();
            }
        }
        throw ApiError.notFound("评论不存在或已被删除");
    }

    private static Store.Thread thread(Req req) throws ApiError {
        Store.Thread t = req.store.threads.get(req.id("thread_id"));
        if (t == null) {
            throw ApiError.notFound("评论区不存在或已被删除");
        }
        return t;
    }

    /** Id and reply count of a thread, as the app's ThreadInfo. */
    public static ThreadInfo threadInfo(Store.Thread t) {
        ThreadInfo info = new ThreadInfo();
        info.setThreadId(t.id);
        info.setReplyCount(t.posts.size());
        return info;
    }

    private static ReplyInfo view(Store store, Store.Post p) {
        ReplyInfo r = new ReplyInfo();
        r.setPostId(p.id);
        r.setUserId(p.userId);
        r.setUser(store.userBrief(p.userId));
        r.setBody(p.body);
        r.setCreateTime(p.createTime);
        return r;
    }
}
