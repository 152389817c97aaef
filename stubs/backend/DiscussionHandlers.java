/*
 * Part of the stand-in for the app's REST backend (the real one is served by no registry): an
 * in-memory server for tests and runs. See BackendServer.
 */
package backend;

import com.zalbera.isharent.entity.ItemCommentInfo;
import com.zalbera.isharent.entity.ItemDiscussionInfo;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.vo.AddItemDiscussionResponse;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.ItemCommentsResponse;
import com.zalbera.isharent.vo.ItemDetailResponse;
import com.zalbera.isharent.vo.ItemDiscussionsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Paths of ItemDiscussionApiService (the public messages under an item) and ItemCommentApiService
 * (reviews after a rental: add, skip, list).
 */
public class DiscussionHandlers {
    /** Order states after which both sides may review: owner confirmed the return, refunded. */
    private static final int STATUS_RETURN_CONFIRMED = 6;
    private static final int STATUS_REFUNDED = 7;
    /** OrderInfo comment status: 0 not yet, 1 commented, -1 skipped (as the order handlers read it). */
    private static final int COMMENTED = 1;
    private static final int SKIPPED = -1;

    public static void register(BackendServer server) {
        server.register("/item/discussion/list.do", DiscussionHandlers::list);
        server.register("/item/discussion/add.do", DiscussionHandlers::add);
        server.register("/item/discussion/del.do", DiscussionHandlers::delete);
        server.register("/item/list_comment.do", DiscussionHandlers::listComments);
        server.register("/item/add_comment.do", req -> comment(req, false));
        server.register("/item/skip_comment.do", req -> comment(req, true));
    }

    private static List<Store.Discussion> discussionsOf(Store s, long itemId) {
        List<Store.Discussion> l = s.discussions.get(itemId);
        if (l == null) {
            l = new ArrayList<Store.Discussion>();
            s.discussions.put(itemId, l);
        }
        return l;
    }

    /** A discussion as the app reads it (the app itself puts "回复xx：" before a reply's text). */
    private static ItemDiscussionInfo view(Store s, Store.Discussion d) {
        ItemDiscussionInfo v = new ItemDiscussionInfo();
        v.setDiscId(d.id);
        v.setFromUserId(d.fromUserId);
        v.setFromUser(s.userBrief(d.fromUserId));
        v.setContent(d.content);
        v.setCreateTime(d.createTime);
        return v;
    }

    /** Oldest first, or newest first with reverse=true. */
    private static Object list(Req req) throws ApiError {
        Store s = req.store;
        ItemInfo it = s.item(req.id("item_id"));
        List<ItemDiscussionInfo> all = new ArrayList<ItemDiscussionInfo>();
        for (Store.Discussion d : discussionsOf(s, it.getItemId())) {
            all.add(view(s, d));
        }
        if (req.bool("reverse", false)) {
            Collections.reverse(all);
        }
        ItemDiscussionsResponse r = new ItemDiscussionsResponse();
        r.setItemDiscussionInfoList(Store.page(all, req.start(), req.size()));
        r.setTotal(all.size());
        return r;
    }

    /**
     * Adds a message. The owner gets a "discuss" notice, the user replied to a "discuss_reply"
     * notice (no one is told about their own message).
     */
    private static Object add(Req req) throws ApiError {
        Store s = req.store;
        long me = req.me();
        ItemInfo it = s.item(req.id("item_id"));
        String content = req.str("content");
        if (content == null) {
            throw ApiError.bad("请输入评论内容");
        }
        Long to = req.lng("to_user_id");
        if (to != null && to <= 0) {
            to = null;
        }
        if (to != null) {
            s.user(to);
        }
        Store.Discussion d = new Store.Discussion();
        d.id = s.nextId("discussion");
        d.itemId = it.getItemId();
        d.fromUserId = me;
        d.toUserId = to;
        d.content = content;
        d.createTime = new Date();
        discussionsOf(s, it.getItemId()).add(d);
        long owner = it.getUserId();
        if (to != null && to != me) {
            s.notify(to, me, "discuss_reply", Store.map("item", Store.itemRef(it), "discId", d.id));
        }
        if (owner != me && (to == null || to != owner)) {
            s.notify(owner, me, "discuss", Store.map("item", Store.itemRef(it), "discId", d.id));
        }
        AddItemDiscussionResponse r = new AddItemDiscussionResponse();
        r.setItemDiscussionInfo(view(s, d));
        r.setItemInfo(s.itemView(it, me));
        return r;
    }

    /** The author or the item's owner may delete a message; answers the item as it is now. */
    private static Object delete(Req req) throws ApiError {
        Store s = req.store;
        long me = req.me();
        ItemInfo it = s.item(req.id("item_id"));
        long discId = req.id("disc_id");
        List<Store.Discussion> l = discussionsOf(s, it.getItemId());
        Store.Discussion found = null;
        for (Store.Discussion d : l) {
            if (d.id == discId) {
                found = d;
            }
        }
        if (found == null) {
            throw ApiError.notFound("评论不存在或已被删除");
        }
        if (found.fromUserId != me && it.getUserId() != me) {
            throw ApiError.bad("只能删除自己的评论");
        }
        l.remove(found);
        ItemDetailResponse r = new ItemDetailResponse();
        r.setItemInfo(s.itemView(it, me));
        return r;
    }

    /** Reviews of an item, newest first. */
    private static Object listComments(Req req) throws ApiError {
        Store s = req.store;
        long itemId = req.id("item_id");
        s.item(itemId);
        List<ItemCommentInfo> all = new ArrayList<ItemCommentInfo>();
        for (int i = s.rentComments.size() - 1; i >= 0; i--) {
            if (s.rentComments.get(i).itemId == itemId) {
                all.add(UserHandlers.commentView(s, s.rentComments.get(i), req.userId));
            }
        }
        ItemCommentsResponse r = new ItemCommentsResponse();
        r.setItemCommentInfoList(Store.page(all, req.start(), req.size()));
        r.setTotal(all.size());
        return r;
    }

    /**
     * Reviews a finished order (or skips the review) as its owner (role 1) or renter (role 2),
     * once per side. A review is a rent comment about the other side, who gets a "comment" notice.
     */
    private static Object comment(Req req, boolean skip) throws ApiError {
        Store s = req.store;
        long me = req.me();
        OrderInfo o = s.orders.get(req.id("order_id"));
        if (o == null) {
            throw ApiError.notFound("订单不存在");
        }
        boolean owner = Long.valueOf(me).equals(o.getOwnerId());
        boolean renter = Long.valueOf(me).equals(o.getUserId());
        if (!owner && !renter) {
            throw ApiError.bad("只能评价自己的订单");
        }
        if (o.getStatus() != STATUS_RETURN_CONFIRMED && o.getStatus() != STATUS_REFUNDED) {
            throw ApiError.bad("订单尚未完成，不能评价");
        }
        int role = owner ? 1 : 2;
        int status = owner ? o.getOwnerCommentStatus() : o.getRenterCommentStatus();
        if (status != 0) {
            throw ApiError.bad(status == COMMENTED ? "您已经评价过了" : "您已跳过评价");
        }
        if (!skip) {
            String content = req.str("content");
            if (content == null) {
                throw ApiError.bad("请填写评价内容");
            }
            Store.RentComment c = new Store.RentComment();
            c.id = s.nextId("comment");
            c.itemId = o.getItemId() != null ? o.getItemId() : req.id("item_id");
            c.orderId = o.getOrderId();
            c.userId = me;
            c.targetUserId = owner ? o.getUserId() : o.getOwnerId();
            c.role = role;
            c.rate = req.integer("rate");
            c.content = content;
            c.images.addAll(ItemHandlers.splitImages(req.str("images")));
            c.createTime = new Date();
            s.rentComments.add(c);
            ItemInfo it = s.items.get(c.itemId);
            String title = it != null ? it.getTitle() : o.getItem() != null ? o.getItem().getTitle() : "";
            s.notify(c.targetUserId, me, "comment", Store.map("comment", Store.map("commentId", c.id,
                    "itemId", c.itemId, "itemTitle", title, "role", role, "orderId", c.orderId,
                    "renterUserId", o.getUserId(), "content", content)));
        }
        if (owner) {
            o.setOwnerCommentStatus(skip ? SKIPPED : COMMENTED);
        } else {
            o.setRenterCommentStatus(skip ? SKIPPED : COMMENTED);
        }
        o.setModifiedTime(new Date());
        return new BasicResponse();
    }
}
