package com.zalbera.isharent.util;

import android.content.Context;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.zalbera.isharent.R;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.service.order.OrderHandler;
import com.zalbera.isharent.service.order.OrderHandlerFactory;
import com.zalbera.isharent.vo.AVIMOrderMessage;

/**
 * Text helpers for chat messages.
 */
public class MsgUtils {

    private MsgUtils() {
    }

    /**
     * One-line summary of a message for the conversation list and notifications: the text of a
     * text message, a bracketed label such as "[图片]" for media, and for an order message the
     * outline its status handler gives (falling back to the message text, then to "[订单]").
     * Null gives "".
     */
    public static String outlineOfMsg(Context context, AVIMTypedMessage msg) {
        if (msg == null) {
            return "";
        }
        if (msg instanceof AVIMTextMessage) {
            String text = ((AVIMTextMessage) msg).getText();
            return text != null ? text : "";
        } else if (msg instanceof AVIMImageMessage) {
            return context.getString(R.string.outline_image);
        } else if (msg instanceof AVIMAudioMessage) {
            return context.getString(R.string.outline_audio);
        } else if (msg instanceof AVIMLocationMessage) {
            return context.getString(R.string.outline_location);
        } else if (msg instanceof AVIMOrderMessage) {
            return outlineOfOrderMsg(context, (AVIMOrderMessage) msg);
        }
        return context.getString(R.string.outline_unknown_message);
    }

    private static String outlineOfOrderMsg(Context context, AVIMOrderMessage orderMessage) {
        String outline = null;
        OrderInfo order = orderMessage.getOrder();
        if (order != null) {
            OrderHandler handler = OrderHandlerFactory.getInstance().getOrderHandler(order.getStatus());
            if (handler != null) {
                outline = handler.getOrderChatMessageOutline(context, orderMessage);
            }
        }
        if (StringUtils.isBlank(outline)) {
            outline = orderMessage.getText();
        }
        if (StringUtils.isBlank(outline)) {
            outline = context.getString(R.string.outline_order);
        }
        return outline;
    }
}
