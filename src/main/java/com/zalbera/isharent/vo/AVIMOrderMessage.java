/*
 * Instant-messaging message type 100 that carries a rental order beside its text and attributes.
 * The AVIMMessageField annotations bind each field to a key in the message content. getOrder
 * returns the order field when it is set. Otherwise it rebuilds an OrderInfo from the "order"
 * entry of attrs and caches it in that field, so later calls skip the conversion.
 */
package com.zalbera.isharent.vo;

import com.avos.avoscloud.im.v2.AVIMMessageField;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.google.gson.Gson;
import com.zalbera.isharent.entity.OrderInfo;
import com.zalbera.isharent.util.GsonUtils;

import java.util.Map;

@AVIMMessageType(
        type = AVIMOrderMessage.OrderMessageType)
public class AVIMOrderMessage extends AVIMTypedMessage {
    @AVIMMessageField(name = "_lcattrs")
    Map<String, Object> attrs;
    @AVIMMessageField(name = "order")
    OrderInfo order ;
    @AVIMMessageField(name = "_lctext")
    String text;

    public AVIMOrderMessage() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attr) {
        this.attrs = attr;
    }

    public OrderInfo getOrder(){
        if (order != null){
            return order;
        }else if(attrs != null && attrs.containsKey("order")){
            Gson gson = GsonUtils.getDefault();
            // The entry must be a Map or the cast throws ClassCastException; it is serialized back
            // to JSON and parsed with the shared Gson instance to get typed fields.
            Map orderMap = (Map)attrs.get("order");
            order =  gson.fromJson(gson.toJson(orderMap), OrderInfo.class);
            return order;
        }
        return null;
    }

    public void setOrder(OrderInfo order) {
        this.order = order;
    }

    /**
     * The annotation above uses this number to identify the message class.
     */
    public static final int OrderMessageType = 100;
}
