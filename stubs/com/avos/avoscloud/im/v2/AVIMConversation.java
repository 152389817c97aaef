/*
 * Stand-in for the LeanCloud SDK's AVIMConversation (the SDK is served by no registry): a client's
 * view of a conversation of the in-process AVIMServer. Members, name and attributes are read from
 * the server; sendMessage stores the message there and delivers it to the other open members;
 * queryMessages pages back through what was sent.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.List;

/**
 * A conversation as seen by one client.
 */
public class AVIMConversation {

    private final AVIMClient client;
    private final String conversationId;

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }

    /**
     * Client ids of the members (a copy).
     */
    public List<String> getMembers() {
        return AVIMServer.getMembers(conversationId);
    }

    public String getName() {
        return AVIMServer.getName(conversationId);
    }

    public Object getAttribute(String key) {
        return AVIMServer.getAttribute(conversationId, key);
    }

    /**
     * Same as sendMessage(message, 0, callback).
     */
    public void sendMessage(AVIMMessage message, AVIMConversationCallback callback) {
        sendMessage(message, 0, callback);
    }

    /**
     * Sends message from this conversation's client. On success the callback finds it with the
     * server's id and time and status AVIMMessageStatusSent; on failure with
     * AVIMMessageStatusFailed. The sender gets a receipt when another member receives it. The flag
     * is accepted as the SDK takes it; the stand-in stores and acknowledges every message.
     */
    public void sendMessage(AVIMMessage message, int messageFlag, AVIMConversationCallback callback) {
        message.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending);
        AVIMServer.sendMessage(client, conversationId, message, callback);
    }

    /**
     * The newest limit messages sent before timestamp (msgId is the message at that time, if
     * any), oldest first.
     */
    public void queryMessages(String msgId, long timestamp, int limit, AVIMMessagesQueryCallback callback) {
        AVIMServer.queryMessages(client, conversationId, msgId, timestamp, limit, callback);
    }
}
