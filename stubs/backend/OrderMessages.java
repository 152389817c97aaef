/*
 * Part of the stand-in for the app's REST backend (the real one is served by no registry): an
 * in-memory server for tests and runs. See BackendServer.
 */
package backend;

import com.avos.avoscloud.im.v2.AVIMServer;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.service.IMService;
import com.zalbera.isharent.vo.AVIMOrderMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the other side of every order change as the server did: an IM order message (the app's
 * AVIMOrderMessage, type 100) from the acting user, sent through the in-process IM stand-in into
 * the two users' conversation. System moves (no actor) come from the other side of the order.
 */
final class OrderMessages implements OrderHandlers.OrderListener {

    @Override
    public void onOrderChanged(String action, OrderInfo order, Long fromUserId, long toUserId, String text) {
        long from = fromUserId != null ? fromUserId
                : (order.getOwnerId() != null && order.getOwnerId() == toUserId ? order.getUserId() : order.getOwnerId());
        AVIMOrderMessage message = new AVIMOrderMessage();
        message.setOrder(order);
        message.setText(text);
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put(IMService.ConvType.TYPE_KEY, IMService.ConvType.SINGLE);
        AVIMServer.sendOnBehalf(String.valueOf(from), String.valueOf(toUserId), message.getContent(), attributes);
    }
}
