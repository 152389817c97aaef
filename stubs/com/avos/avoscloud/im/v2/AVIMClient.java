/*
 * Stand-in for the LeanCloud SDK's AVIMClient (the SDK is served by no registry): one client per
 * client id. open registers it as online with the in-process AVIMServer and close removes it; it
 * creates and queries conversations there. Callbacks arrive on the main looper.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM identity of one user.
 */
public class AVIMClient {

    private static final Map<String, AVIMClient> clients = new HashMap<>();
    private static AVIMClientEventHandler clientEventHandler;
    private static boolean messageQueryCacheEnabled = true;

    private final String clientId;
    private final Map<String, AVIMConversation> conversations = new HashMap<>();

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    /**
     * The one client of this id, created on first use.
     */
    public static synchronized AVIMClient getInstance(String clientId) {
        AVIMClient client = clients.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            clients.put(clientId, client);
        }
        return client;
    }

    /** Forgets all client instances (AVIMServer.reset). */
    static synchronized void clearInstances() {
        clients.clear();
    }

    public static synchronized void setClientEventHandler(AVIMClientEventHandler handler) {
        clientEventHandler = handler;
    }

    static synchronized AVIMClientEventHandler getClientEventHandler() {
        return clientEventHandler;
    }

    /**
     * Kept for the SDK's sake; the stand-in has no message cache, so history always comes from the
     * server.
     */
    public static synchronized void setMessageQueryCacheEnable(boolean enable) {
        messageQueryCacheEnabled = enable;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Goes online; messages sent to this client while it was offline are delivered after the
     * callback.
     */
    public void open(AVIMClientCallback callback) {
        AVIMServer.open(this, callback);
    }

    /**
     * Goes offline; later messages wait on the server until the next open.
     */
    public void close(AVIMClientCallback callback) {
        AVIMServer.close(this, callback);
    }

    /**
     * A new query over the server's conversations.
     */
    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    /**
     * Creates a conversation of members (this client is always added) with the given attributes.
     */
    public void createConversation(List<String> members, Map<String, Object> attributes,
            AVIMConversationCreatedCallback callback) {
        AVIMServer.createConversation(this, members, null, attributes, callback);
    }

    /**
     * This client's object for the conversation id; its members and attributes are read from the
     * server (empty when the server has no such conversation).
     */
    public AVIMConversation getConversation(String conversationId) {
        if (conversationId == null) {
            return null;
        }
        synchronized (conversations) {
            AVIMConversation conversation = conversations.get(conversationId);
            if (conversation == null) {
                conversation = new AVIMConversation(this, conversationId);
                conversations.put(conversationId, conversation);
            }
            return conversation;
        }
    }
}
