/*
 * Part of the stand-in for the app's REST backend (the real one is served by no registry): an
 * in-memory server for tests and runs. See BackendServer.
 */
package backend;

import com.zalbera.isharent.entity.AliPayInfo;
import com.zalbera.isharent.entity.ItemInfo;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.entity.OrderPaymentInfo;
import com.zalbera.isharent.entity.UserInfo;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.OrderDetailResponse;
import com.zalbera.isharent.vo.OrderRelationCountInfo;
import com.zalbera.isharent.vo.OrderSessionResponse;
import com.zalbera.isharent.vo.OrdersResponse;
import com.zalbera.isharent.vo.PayResponse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * OrderApiService: booking, the owner's and renter's moves, payment, detail and the rent relations.
 * Statuses are those of vo.OrderStatus that OrderHandlerFactory knows:
 * <pre>
 * 0 created --accept--> 1 accepted --pay--> 2 paid --returned--> 5 returned --return_confirmed--> 6
 * 0 --reject--> 100, 0 --cancel_before_accept--> 102, 1 --reject_after_accept--> 103,
 * 1 --cancel--> 105, 2 --return_confirmed--> 6 (owner confirms without the renter's claim),
 * system: 1 --pay timeout--> 104, 6 --deposit refunded--> 7.
 * </pre>
 * A path moves an order only from the status that allows it; otherwise code 400 with the message
 * the pre-order or rent-detail page shows (accepting while the item is lent to someone else: 419).
 * Each move leaves a notice and an unread mark for the other side, and is handed to the
 * {@link OrderListener} of the store (the IM order message and the push of the real server).
 */
public final class OrderHandlers {

    /** Time a renter has to pay after the owner accepted; then the system cancels (104). */
    public static volatile long payTimeoutMillis = 24L * 3600 * 1000;
    /** Time from the confirmed return until the deposit counts as refunded (7): "two days". */
    public static volatile long refundDelayMillis = 2L * 24 * 3600 * 1000;

    /** Orders in progress (the renter holds or returns the item). */
    private static final Set<Integer> ING = set(2, 5);
    /** Orders that reached payment and ended. */
    private static final Set<Integer> ENDED = set(6, 7, 200);
    /** Orders that block the item for others: accepted, paid, returned but not confirmed. */
    private static final Set<Integer> HOLDING = set(1, 2, 5);

    /**
     * Told of every order change, inside the store's lock: do not call the server from it (post
     * the work elsewhere). action: book, resend, accept, reject, cancel_before_accept,
     * reject_after_accept, cancel, pay, returned, return_confirmed, pay_timeout, refunded.
     */
    public interface OrderListener {
        /**
         * @param order view of the order after the change (renter in user, owner in owner)
         * @param fromUserId who acted (null: the system)
         * @param toUserId the side told of it
         * @param text the renter's message on book and resend, else the notice text
         */
        void onOrderChanged(String action, OrderInfo order, Long fromUserId, long toUserId, String text);
    }

    /** What the server keeps beside the orders, per store. */
    private static final class State {
        /** "orderId:userId" of changes that user has not seen yet. */
        final Set<String> unread = new HashSet<String>();
        /** orderId to "tradeNo|credit|amount" of the payment waiting for Alipay. */
        final Map<Long, String> trades = new HashMap<Long, String>();
        /** orderId to the renter's message sent with the booking. */
        final Map<Long, String> messages = new HashMap<Long, String>();
        OrderListener listener;
    }

    private static final Map<Store, State> STATES = new WeakHashMap<Store, State>();

    private OrderHandlers() {
    }

    private static State state(Store store) {
        synchronized (STATES) {
            State s = STATES.get(store);
            if (s == null) {
                s = new State();
                STATES.put(store, s);
            }
            return s;
        }
    }

    /** Sets (or with null removes) the listener of the store's order changes. */
    public static void setListener(Store store, OrderListener listener) {
        synchronized (store) {
            state(store).listener = listener;
        }
    }

    public static void register(BackendServer server) {
        setListener(server.store(), new OrderMessages());
        server.register("/order/book.do", OrderHandlers::book);
        server.register("/order/resend_order_message.do", OrderHandlers::resend);
        server.register("/order/accept.do", OrderHandlers::accept);
        server.register("/order/reject.do", req -> move(req, true, 0, 100, "reject",
                "没有同意借给你「%s」"));
        server.register("/order/cancel_before_accept.do", req -> move(req, false, 0, 102, "cancel_before_accept",
                "取消了借用「%s」的申请"));
        server.register("/order/reject_after_accept.do", req -> move(req, true, 1, 103, "reject_after_accept",
                "同意后又取消了借给你「%s」"));
        server.register("/order/cancel.do", req -> move(req, false, 1, 105, "cancel",
                "在付押金前取消了借用「%s」"));
        server.register("/order/pay.do", OrderHandlers::pay);
        server.register("/order/alipay_notify.do", OrderHandlers::alipayNotify);
        server.register("/order/returned.do", req -> move(req, false, 2, 5, "returned", null));
        server.register("/order/return_confirmed.do", OrderHandlers::confirmReturned);
        server.register("/order/detail.do", OrderHandlers::detail);
        server.register("/order/relation.do", OrderHandlers::relation);
        server.register("/order/list_session.do", OrderHandlers::sessions);
    }

    // ------------------------------------------------------------------ paths

    /** POST item_id, msg: the caller asks to borrow the item (status 0). */
    private static Object book(Req req) throws ApiError {
        long me = req.me();
        Store store = req.store;
        sweep(store);
        ItemInfo item = store.item(req.id("item_id"));
        if (item.getUserId() != null && item.getUserId() == me) {
            throw ApiError.bad("不能借自己的物品");
        }
        if (isLent(item)) {
            throw new ApiError(419, "这件物品已经借出去了");
        }
        for (OrderInfo o : store.orders.values()) {
            if (o.getItemId().equals(item.getItemId()) && o.getUserId() == me
                    && (o.getStatus() == 0 || HOLDING.contains(o.getStatus()))) {
                throw ApiError.bad("你已经申请借用这件物品了");
            }
        }
        OrderInfo o = new OrderInfo();
        o.setOrderId(store.nextId("order"));
        o.setStatus(0);
        o.setItemId(item.getItemId());
        o.setItem(store.itemView(item, null));
        o.setOwnerId(item.getUserId());
        o.setUserId(me);
        double deposit = item.getDeposit() == null ? 0 : item.getDeposit();
        o.setOriginalDeposit(deposit);
        o.setDeposit(deposit);
        o.setUseCreditScore(0);
        Date now = new Date();
        o.setCreateTime(now);
        o.setModifiedTime(now);
        store.orders.put(o.getOrderId(), o);
        String msg = req.str("msg", "");
        state(store).messages.put(o.getOrderId(), msg);
        tell(store, o, "book", me, "想借你的「" + title(o) + "」" + (msg.isEmpty() ? "" : "：" + msg), msg);
        OrderDetailResponse r = new OrderDetailResponse();
        r.setOrderInfo(view(store, o));
        return r;
    }

    /** GET order_id: the renter sends the order message again while the owner has not answered. */
    private static Object resend(Req req) throws ApiError {
        long me = req.me();
        Store store = req.store;
        sweep(store);
        OrderInfo o = order(req, me);
        requireRole(o, me, false);
        requireStatus(o, 0, "再次发送");
        String msg = state(store).messages.get(o.getOrderId());
        tell(store, o, "resend", me, "再次提醒你：想借你的「" + title(o) + "」", msg == null ? "" : msg);
        OrdersResponse r = new OrdersResponse();
        List<OrderInfo> list = new ArrayList<OrderInfo>();
        list.add(view(store, o));
        r.setOrderInfoList(list);
        r.setTotal(1);
        return r;
    }

    /** POST order_id: the owner agrees (0 to 1); 419 while the item is lent or promised to another. */
    private static Object accept(Req req) throws ApiError {
        long me = req.me();
        Store store = req.store;
        sweep(store);
        OrderInfo o = order(req, me);
        requireRole(o, me, true);
        if (o.getStatus() == 1) {
            throw ApiError.bad("你已经同意过这个订单了");
        }
        requireStatus(o, 0, "同意");
        ItemInfo item = store.items.get(o.getItemId());
        if (item == null) {
            throw ApiError.notFound("物品不存在或已被删除");
        }
        boolean promised = isLent(item);
        for (OrderInfo other : store.orders.values()) {
            if (other != o && other.getItemId().equals(o.getItemId()) && HOLDING.contains(other.getStatus())) {
                promised = true;
            }
        }
        if (promised) {
            throw new ApiError(419, "这件物品已经借给别人了，不能再同意这个订单");
        }
        o.setAcceptTime(new Date());
        change(store, o, 1, me, "accept", "同意借给你「" + title(o) + "」，请尽快支付押金");
        return new BasicResponse();
    }

    /** The plain moves: only the given side, only from one status. */
    private static Object move(Req req, boolean byOwner, int from, int to, String action, String text) throws ApiError {
        long me = req.me();
        Store store = req.store;
        sweep(store);
        OrderInfo o = order(req, me);
        requireRole(o, me, byOwner);
        if (o.getStatus() == to) {
            throw ApiError.bad("订单" + statusLabel(to) + "，不能重复操作");
        }
        requireStatus(o, from, actionLabel(action));
        if (from == 1) {
            state(store).trades.remove(o.getOrderId());
        }
        change(store, o, to, me, action, text == null ? null : String.format(text, title(o)));
        return new BasicResponse();
    }

    /**
     * POST order_id, channel_name (alipay), use_credit_score: the renter pays the deposit of an
     * accepted order. Credits cover it up to their amount; when they cover it all the order is paid
     * at once (no alipay_params), otherwise the answer carries the Alipay order string for PayTask
     * and the order is paid when Alipay notifies /order/alipay_notify.do.
     */
    private static Object pay(Req req) throws ApiError {
        long me = req.me();
        Store store = req.store;
        sweep(store);
        OrderInfo o = order(req, me);
        requireRole(o, me, false);
        if (o.getStatus() == 2) {
            throw ApiError.bad("你已经支付过押金了");
        }
        requireStatus(o, 1, "付款");
        String channel = req.str("channel_name", "alipay");
        if (!"alipay".equals(channel)) {
            throw ApiError.bad("不支持的支付方式");
        }
        int credit = req.integer("use_credit_score", 0);
        UserInfo renter = store.user(me).info;
        int available = renter.getAvailableCreditScore() == null ? 0 : renter.getAvailableCreditScore();
        if (credit < 0) {
            throw ApiError.bad("参数错误: use_credit_score");
        }
        if (credit > available) {
            throw ApiError.bad("可用信用积分不足");
        }
        double original = o.getOriginalDeposit() == null ? 0 : o.getOriginalDeposit();
        credit = (int) Math.min(credit, Math.ceil(original));
        double need = Math.max(0, round2(original - credit));
        PayResponse r = new PayResponse();
        r.setOrderPaymentInfo(new OrderPaymentInfo());
        if (need <= 0) {
            paid(store, o, credit, 0);
        } else {
            String tradeNo = "JS" + o.getOrderId() + "T" + store.nextId("trade");
            state(store).trades.put(o.getOrderId(), tradeNo + "|" + credit + "|" + money(need));
            AliPayInfo ali = new AliPayInfo();
            ali.setPayInfo(alipayOrderString(req.baseUrl, tradeNo, o, need));
            r.setAliPayInfo(ali);
        }
        r.setOrderInfo(view(store, o));
        return r;
    }

    /**
     * The notification Alipay's server sends to notify_url (no app path): out_trade_no,
     * trade_status (TRADE_SUCCESS or TRADE_FINISHED), total_fee. Answers "success" as Alipay
     * expects, or "fail".
     */
    private static Object alipayNotify(Req req) throws ApiError {
        boolean ok = alipayPaid(req.store, req.str("out_trade_no"), req.str("trade_status"), req.str("total_fee"));
        return new Handler.Raw("text/plain; charset=utf-8", (ok ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Completes the Alipay payment of the trade (what the notification does); false when the trade
     * is unknown or stale, the status is not a success, the amount differs or the credits are gone.
     */
    public static boolean alipayPaid(Store store, String tradeNo, String tradeStatus, String totalFee) {
        synchronized (store) {
            sweep(store);
            if (tradeNo == null || !("TRADE_SUCCESS".equals(tradeStatus) || "TRADE_FINISHED".equals(tradeStatus))) {
                return false;
            }
            for (Map.Entry<Long, String> e : state(store).trades.entrySet()) {
                String[] t = e.getValue().split("\\|");
                if (!t[0].equals(tradeNo)) {
                    continue;
                }
                OrderInfo o = store.orders.get(e.getKey());
                if (o == null || o.getStatus() != 1) {
                    return false;
                }
                try {
                    if (totalFee != null && Math.abs(Double.parseDouble(totalFee) - Double.parseDouble(t[2])) > 0.001) {
                        return false;
                    }
                } catch (NumberFormatException ex) {
                    return false;
                }
                int credit = Integer.parseInt(t[1]);
                Store.User renter = store.users.get(o.getUserId());
                Integer available = renter == null ? null : renter.info.getAvailableCreditScore();
                if (credit > 0 && (available == null || available < credit)) {
                    return false;
                }
                paid(store, o, credit, Double.parseDouble(t[2]));
                return true;
            }
            return false;
        }
    }

    /** POST order_id: the owner confirms the item came back (2 or 5 to 6); item free, credits back. */
    private static Object confirmReturned(Req req) throws ApiError {
        long me = req.me();
        Store store = req.store;
        sweep(store);
        OrderInfo o = order(req, me);
        requireRole(o, me, true);
        if (o.getStatus() == 6 || o.getStatus() == 7) {
            throw ApiError.bad("你已经确认过归还了");
        }
        if (o.getStatus() != 2 && o.getStatus() != 5) {
            throw wrongStatus(o, "确认归还");
        }
        Store.User renter = store.users.get(o.getUserId());
        int credit = o.getUseCreditScore() == null ? 0 : o.getUseCreditScore();
        if (renter != null && credit > 0) {
            Integer available = renter.info.getAvailableCreditScore();
            renter.info.setAvailableCreditScore((available == null ? 0 : available) + credit);
        }
        change(store, o, 6, me, "return_confirmed", "确认收到了归还的「" + title(o) + "」，押金将在两天内退还");
        ItemInfo item = store.items.get(o.getItemId());
        if (item != null && o.getUserId().equals(item.getRenterId())) {
            item.setRenterId(null);
            for (Long watcher : new ArrayList<Long>(store.watchersOf(item.getItemId()))) {
                if (!watcher.equals(o.getUserId())) {
                    store.notify(watcher, item.getUserId(), "item", Store.map("item", Store.itemRef(item)));
                }
            }
        }
        return new BasicResponse();
    }

    /** GET order_id: the order for its owner or renter; marks it seen by the caller. */
    private static Object detail(Req req) throws ApiError {
        long me = req.me();
        Store store = req.store;
        sweep(store);
        OrderInfo o = order(req, me);
        state(store).unread.remove(o.getOrderId() + ":" + me);
        OrderDetailResponse r = new OrderDetailResponse();
        r.setOrderInfo(view(store, o));
        if (o.getOwnerId() == me && o.getStatus() == 0) {
            int conflicts = 0;
            for (OrderInfo other : store.orders.values()) {
                if (other != o && other.getItemId().equals(o.getItemId()) && other.getStatus() == 0) {
                    conflicts++;
                }
            }
            r.setTimeConflictUnacceptOrder(conflicts);
        }
        return r;
    }

    /**
     * GET with_user_id (optional), start, size: the caller's rent relations (orders that reached
     * payment), those in progress first, then the ended ones, each newest first. Marks the page seen.
     */
    private static Object relation(Req req) throws ApiError {
        long me = req.me();
        Store store = req.store;
        sweep(store);
        Long with = req.lng("with_user_id");
        List<OrderInfo> ing = new ArrayList<OrderInfo>();
        List<OrderInfo> ended = new ArrayList<OrderInfo>();
        for (OrderInfo o : newestFirst(store)) {
            Long other = otherSide(o, me);
            if (other == null || (with != null && !with.equals(other))) {
                continue;
            }
            if (ING.contains(o.getStatus())) {
                ing.add(o);
            } else if (ENDED.contains(o.getStatus())) {
                ended.add(o);
            }
        }
        List<OrderInfo> all = new ArrayList<OrderInfo>(ing);
        all.addAll(ended);
        List<OrderInfo> page = new ArrayList<OrderInfo>();
        for (OrderInfo o : Store.page(all, req.start(), req.size())) {
            state(store).unread.remove(o.getOrderId() + ":" + me);
            page.add(view(store, o));
        }
        OrdersResponse r = new OrdersResponse();
        r.setOrderInfoList(page);
        r.setTotal(all.size());
        r.setIngCount(ing.size());
        r.setCompleteCount(ended.size());
        return r;
    }

    /** GET: per other user, the counts of the caller's rent relations with them, latest first. */
    private static Object sessions(Req req) throws ApiError {
        long me = req.me();
        Store store = req.store;
        sweep(store);
        Map<Long, OrderRelationCountInfo> byUser = new LinkedHashMap<Long, OrderRelationCountInfo>();
        for (OrderInfo o : newestFirst(store)) {
            Long other = otherSide(o, me);
            if (other == null || !(ING.contains(o.getStatus()) || ENDED.contains(o.getStatus()))) {
                continue;
            }
            OrderRelationCountInfo c = byUser.get(other);
            if (c == null) {
                c = new OrderRelationCountInfo();
                c.setUserId(other);
                c.setUser(store.userBrief(other));
                c.setLastContactDate(o.getModifiedTime());
                byUser.put(other, c);
            }
            c.setTotalOrderCount(c.getTotalOrderCount() + 1);
            if (ING.contains(o.getStatus())) {
                c.setIngCount(c.getIngCount() + 1);
            }
            if (state(store).unread.contains(o.getOrderId() + ":" + me)) {
                c.setUnreadOrderCount(c.getUnreadOrderCount() + 1);
            }
        }
        OrderSessionResponse r = new OrderSessionResponse();
        r.setOrderRelations(new ArrayList<OrderRelationCountInfo>(byUser.values()));
        return r;
    }

    // ------------------------------------------------------------------ for the notice counters

    /** Orders of the user (as owner or as renter) with a change the user has not seen. */
    public static int unreadCount(Store store, long userId, boolean asOwner) {
        synchronized (store) {
            sweep(store);
            int n = 0;
            for (OrderInfo o : store.orders.values()) {
                long side = asOwner ? o.getOwnerId() : o.getUserId();
                if (side == userId && state(store).unread.contains(o.getOrderId() + ":" + userId)) {
                    n++;
                }
            }
            return n;
        }
    }

    /** Time of the last change of one of the user's orders, or null. */
    public static Date lastChange(Store store, long userId) {
        synchronized (store) {
            Date last = null;
            for (OrderInfo o : store.orders.values()) {
                if (otherSide(o, userId) != null && (last == null || o.getModifiedTime().after(last))) {
                    last = o.getModifiedTime();
                }
            }
            return last;
        }
    }

    /**
     * The system's moves, done when next looked at: an accepted order unpaid after
     * {@link #payTimeoutMillis} is cancelled (104); a confirmed return older than
     * {@link #refundDelayMillis} has its deposit refunded (7).
     */
    public static void sweep(Store store) {
        synchronized (store) {
            long now = System.currentTimeMillis();
            for (OrderInfo o : new ArrayList<OrderInfo>(store.orders.values())) {
                if (o.getStatus() == 1 && o.getAcceptTime() != null
                        && now - o.getAcceptTime().getTime() >= payTimeoutMillis) {
                    state(store).trades.remove(o.getOrderId());
                    String text = "没有按时支付「" + title(o) + "」的押金，订单已自动取消";
                    change(store, o, 104, null, "pay_timeout", text);
                    notice(store, o, o.getOwnerId(), o.getUserId(), text);
                } else if (o.getStatus() == 6 && now - o.getModifiedTime().getTime() >= refundDelayMillis) {
                    change(store, o, 7, null, "refunded", "「" + title(o) + "」的押金已退还，请查收");
                }
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The order of param order_id, for its owner or renter only. */
    private static OrderInfo order(Req req, long me) throws ApiError {
        OrderInfo o = req.store.orders.get(req.id("order_id"));
        if (o == null) {
            throw ApiError.notFound("订单不存在");
        }
        if (otherSide(o, me) == null) {
            throw ApiError.bad("这不是你的订单");
        }
        return o;
    }

    /** The other party of an order the user is in, or null when the user is not in it. */
    private static Long otherSide(OrderInfo o, long userId) {
        if (o.getOwnerId() != null && o.getOwnerId() == userId) {
            return o.getUserId();
        }
        if (o.getUserId() != null && o.getUserId() == userId) {
            return o.getOwnerId();
        }
        return null;
    }

    private static void requireRole(OrderInfo o, long me, boolean owner) throws ApiError {
        if (owner && o.getOwnerId() != me) {
            throw ApiError.bad("只有物主可以这样做");
        }
        if (!owner && o.getUserId() != me) {
            throw ApiError.bad("只有借用者可以这样做");
        }
    }

    private static void requireStatus(OrderInfo o, int status, String action) throws ApiError {
        if (o.getStatus() != status) {
            throw wrongStatus(o, action);
        }
    }

    private static ApiError wrongStatus(OrderInfo o, String action) {
        return ApiError.bad("订单" + statusLabel(o.getStatus()) + "，无法" + action);
    }

    private static String statusLabel(int status) {
        switch (status) {
            case 0: return "还在等待物主同意";
            case 1: return "已同意，等待付押金";
            case 2: return "已付押金";
            case 5: return "已归还，等待物主确认";
            case 6: return "已确认归还";
            case 7: return "押金已退还";
            case 100: return "已被物主拒绝";
            case 102: return "已被借用者取消";
            case 103: return "已被物主取消";
            case 104: return "因超时未付押金已取消";
            case 105: return "已被借用者取消";
            case 200: return "已由客服处理";
            default: return "状态未知";
        }
    }

    private static String actionLabel(String action) {
        switch (action) {
            case "reject": return "拒绝";
            case "returned": return "声明归还";
            default: return "取消";
        }
    }

    /** Moves the order, marks it unread for the other side and tells them (notice and listener). */
    private static void change(Store store, OrderInfo o, int status, Long actor, String action, String text) {
        o.setStatus(status);
        o.setModifiedTime(new Date());
        tell(store, o, action, actor, text, text);
    }

    /** Unread mark, notice and listener call for the side that did not act. */
    private static void tell(Store store, OrderInfo o, String action, Long actor, String noticeText, String listenerText) {
        long to = actor == null ? o.getUserId() : otherSide(o, actor);
        state(store).unread.add(o.getOrderId() + ":" + to);
        notice(store, o, to, actor == null ? otherSide(o, to) : actor, noticeText);
        OrderListener l = state(store).listener;
        if (l != null) {
            try {
                l.onOrderChanged(action, view(store, o), actor, to, listenerText);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** order_owner notice for the owner, order_renter for the renter; text null keeps the app's own. */
    private static void notice(Store store, OrderInfo o, long to, Long from, String text) {
        String type = o.getOwnerId() == to ? "order_owner" : "order_renter";
        Map<String, Object> data = Store.map("order", Store.map("orderId", o.getOrderId(), "status", o.getStatus(),
                "itemId", o.getItemId(), "itemTitle", title(o), "renterId", o.getUserId(), "ownerId", o.getOwnerId()));
        if (text != null) {
            data.put("text", text);
        }
        store.notify(to, from, type, data);
    }

    /** The order is paid: status 2, credits taken, the item lent to the renter. */
    private static void paid(Store store, OrderInfo o, int credit, double amount) {
        state(store).trades.remove(o.getOrderId());
        o.setUseCreditScore(credit);
        o.setDeposit(amount);
        o.setPayTime(new Date());
        Store.User renter = store.users.get(o.getUserId());
        if (renter != null && credit > 0) {
            Integer available = renter.info.getAvailableCreditScore();
            renter.info.setAvailableCreditScore((available == null ? 0 : available) - credit);
        }
        ItemInfo item = store.items.get(o.getItemId());
        if (item != null) {
            item.setRenterId(o.getUserId());
        }
        change(store, o, 2, o.getUserId(), "pay", "已支付「" + title(o) + "」的押金，请把物品借给TA");
    }

    /** Copy of an order with the current item, the owner and the renter (with credits and place). */
    static OrderInfo view(Store store, OrderInfo o) {
        OrderInfo v = Store.copy(o);
        ItemInfo item = store.items.get(o.getItemId());
        if (item != null) {
            v.setItem(store.itemView(item, null));
        }
        v.setOwner(store.userBrief(o.getOwnerId()));
        UserInfo renter = store.userBrief(o.getUserId());
        Store.User u = store.users.get(o.getUserId());
        if (u != null) {
            renter.setCreditScore(u.info.getCreditScore() == null ? 0 : u.info.getCreditScore());
            renter.setAvailableCreditScore(u.info.getAvailableCreditScore() == null ? 0 : u.info.getAvailableCreditScore());
            renter.setLongitude(u.info.getLongitude());
            renter.setLatitude(u.info.getLatitude());
        } else {
            renter.setCreditScore(0);
            renter.setAvailableCreditScore(0);
        }
        v.setUser(renter);
        return v;
    }

    private static List<OrderInfo> newestFirst(Store store) {
        List<OrderInfo> list = new ArrayList<OrderInfo>(store.orders.values());
        list.sort((a, b) -> {
            int c = b.getModifiedTime().compareTo(a.getModifiedTime());
            return c != 0 ? c : Long.compare(b.getOrderId(), a.getOrderId());
        });
        return list;
    }

    private static boolean isLent(ItemInfo item) {
        return item.getRenterId() != null && item.getRenterId() != 0;
    }

    private static String title(OrderInfo o) {
        return o.getItem() == null || o.getItem().getTitle() == null ? "" : o.getItem().getTitle();
    }

    /**
     * The order string Alipay's mobile PayTask takes (unsigned: this server holds no merchant key).
     */
    private static String alipayOrderString(String baseUrl, String tradeNo, OrderInfo o, double amount) {
        return "partner=\"2088000000000000\"&seller_id=\"pay@rental.example\""
                + "&out_trade_no=\"" + tradeNo + "\""
                + "&subject=\"押金：" + title(o).replace("\"", "") + "\""
                + "&body=\"订单" + o.getOrderId() + "的押金\""
                + "&total_fee=\"" + money(amount) + "\""
                + "&notify_url=\"" + baseUrl + "/order/alipay_notify.do\""
                + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static Set<Integer> set(Integer... values) {
        Set<Integer> s = new HashSet<Integer>();
        for (Integer v : values) {
            s.add(v);
        }
        return s;
    }
}
