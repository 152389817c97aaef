package com.zalbera.isharent.vo;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.Map;

/**
 * A stored chat message together with the params saved next to it in the message table
 * (null when the row has none).
 */
public class ChatMessageWrapper {
    private AVIMTypedMessage message;
    private Map<String, Object> params;

    public AVIMTypedMessage getMessage() {
        return message;
    }

    public void setMessage(AVIMTypedMessage message) {
        this.message = message;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
