/*
 * Part of the stand-in for the LeanCloud SDK (no such SDK class; the real IM server cannot be
 * reached): the process-wide in-memory IM server. It keeps conversations and messages, knows which
 * clients are open, stamps and stores sent messages, hands them to the other open members' handlers
 * (members that are not open get them when they open), sends the sender a delivery receipt, and
 * answers conversation and history queries. Every callback is posted to the main looper, as the SDK
 * does. Tests may call reset() and setNetworkAvailable(boolean); the backend stand-in sends order
 * messages through sendOnBehalf.
 */
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory IM server shared by every AVIMClient of the process.
 */
public final class AVIMServer {

    /**
     * History page size when a query asks for none.
     */
    private static final int DEFAULT_HISTORY_LIMIT = 20;

    /**
     * A stored conversation.
     */
    static final class ConversationRecord {
        final String id;
        final List<String> members;
        final Map<String, Object> attributes;
        final String name;
        final String creator;
        final long createdAt;
        long updatedAt;
        long lastMessageAt;

        ConversationRecord(String id, List<String> members, Map<String, Object> attributes,
                String name, String creator, long createdAt) {
            this.id = id;
            this.members = members;
            this.attributes = attributes;
            this.name = name;
            this.creator = creator;
            this.createdAt = createdAt;
            this.updatedAt = createdAt;
        }
    }

    /**
     * A stored message: the sender's content as sent, with the server's id and time.
     */
    static final class MessageRecord {
        final String id;
        final String conversationId;
        final String from;
        final String content;
        final long timestamp;
        long receiptTimestamp;

        MessageRecord(String id, String conversationId, String from, String content, long timestamp) {
            this.id = id;
            this.conversationId = conversationId;
            this.from = from;
            this.content = content;
            this.timestamp = timestamp;
        }
    }

    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, ConversationRecord> conversations = new LinkedHashMap<>();
    /** Messages per conversation id, oldest first (timestamps strictly increase). */
    private static final Map<String, List<MessageRecord>> messages = new HashMap<>();
    private static final Set<String> openClients = new LinkedHashSet<>();
    /** Messages waiting for a member that was not open when they were sent. */
    private static final Map<String, List<MessageRecord>> pending = new HashMap<>();
    private static boolean networkAvailable = true;
    private static long lastTimestamp;

    private AVIMServer() {
    }

    // ============================== for tests ==============================

    /**
     * Forgets all conversations, messages, open clients, client instances and handlers, and turns
     * the simulated network back on. Registered message types stay.
     */
    public static void reset() {
        synchronized (LOCK) {
            conversations.clear();
            messages.clear();
            openClients.clear();
            pending.clear();
            networkAvailable = true;
        }
        AVIMClient.clearInstances();
        AVIMClient.setClientEventHandler(null);
        AVIMMessageManager.clearHandlers();
    }

    /**
     * Switches the simulated network. Open clients are told through the client event handler
     * (onConnectionPaused / onConnectionResume); while it is off, every request fails with
     * AVException.CONNECTION_FAILED.
     */
    public static void setNetworkAvailable(final boolean available) {
        final List<String> clientIds;
        synchronized (LOCK) {
            if (networkAvailable == available) {
                return;
            }
            networkAvailable = available;
            clientIds = new ArrayList<>(openClients);
        }
        for (final String clientId : clientIds) {
            post(new Runnable() {
                @Override
                public void run() {
                    AVIMClientEventHandler handler = AVIMClient.getClientEventHandler();
                    if (handler == null) {
                        return;
                    }
                    AVIMClient client = AVIMClient.getInstance(clientId);
                    if (available) {
                        handler.onConnectionResume(client);
                    } else {
                        handler.onConnectionPaused(client);
                    }
                }
            });
        }
    }

    // ============================== clients ==============================

    static void open(final AVIMClient client, final AVIMClientCallback callback) {
        final AVIMException error;
        List<MessageRecord> waiting = null;
        synchronized (LOCK) {
            if (!networkAvailable) {
                error = networkError();
            } else {
                error = null;
                openClients.add(client.getClientId());
                waiting = pending.remove(client.getClientId());
            }
        }
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.done(client, error);
                }
            });
        }
        if (waiting != null) {
            for (MessageRecord record : waiting) {
                deliver(record, client.getClientId());
            }
        }
    }

    static void close(final AVIMClient client, final AVIMClientCallback callback) {
        synchronized (LOCK) {
            openClients.remove(client.getClientId());
        }
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.done(client, null);
                }
            });
        }
    }

    // ============================== conversations ==============================

    static void createConversation(final AVIMClient client, List<String> members, String name,
            Map<String, Object> attributes, final AVIMConversationCreatedCallback callback) {
        final AVIMException error;
        final String conversationId;
        final List<String> others = new ArrayList<>();
        synchronized (LOCK) {
            error = checkOpen(client);
            if (error == null) {
                Set<String> memberSet = new LinkedHashSet<>();
                if (members != null) {
                    memberSet.addAll(members);
                }
                memberSet.add(client.getClientId());
                conversationId = newId(12);
                Map<String, Object> attrs = attributes == null
                        ? new HashMap<String, Object>() : new HashMap<>(attributes);
                conversations.put(conversationId, new ConversationRecord(conversationId,
                        new ArrayList<>(memberSet), attrs, name, client.getClientId(), now()));
                for (String member : memberSet) {
                    if (!member.equals(client.getClientId()) && openClients.contains(member)) {
                        others.add(member);
                    }
                }
            } else {
                conversationId = null;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(error == null ? client.getConversation(conversationId) : null, error);
                }
            }
        });
        for (final String member : others) {
            post(new Runnable() {
                @Override
                public void run() {
                    AVIMConversationEventHandler handler = AVIMMessageManager.getConversationEventHandler();
                    if (handler != null) {
                        AVIMClient memberClient = AVIMClient.getInstance(member);
                        handler.onInvited(memberClient, memberClient.getConversation(conversationId),
                                client.getClientId());
                    }
                }
            });
        }
    }

    static void findConversations(final AVIMClient client, AVIMConversationQuery query,
            final AVIMConversationQueryCallback callback) {
        final AVIMException error;
        final List<String> ids = new ArrayList<>();
        synchronized (LOCK) {
            error = checkOpen(client);
            if (error == null) {
                List<ConversationRecord> found = new ArrayList<>();
                for (ConversationRecord record : conversations.values()) {
                    if (query.matches(record)) {
                        found.add(record);
                    }
                }
                Collections.sort(found, query.comparator());
                for (int i = 0; i < found.size() && i < query.getLimit(); i++) {
                    ids.add(found.get(i).id);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                List<AVIMConversation> result = new ArrayList<>();
                for (String id : ids) {
                    result.add(client.getConversation(id));
                }
                callback.done(error == null ? result : null, error);
            }
        });
    }

    static List<String> getMembers(String conversationId) {
        synchronized (LOCK) {
            ConversationRecord record = conversations.get(conversationId);
            return record == null ? new ArrayList<String>() : new ArrayList<>(record.members);
        }
    }

    static Object getAttribute(String conversationId, String key) {
        synchronized (LOCK) {
            ConversationRecord record = conversations.get(conversationId);
            return record == null ? null : record.attributes.get(key);
        }
    }

    static String getName(String conversationId) {
        synchronized (LOCK) {
            ConversationRecord record = conversations.get(conversationId);
            return record == null ? null : record.name;
        }
    }

    // ============================== messages ==============================

    /**
     * Stores message in the conversation, then (on the main looper) gives the sender's message its
     * id, time and Sent status and calls back, and delivers it to every other open member.
     */
    static void sendMessage(final AVIMClient client, final String conversationId,
            final AVIMMessage message, final AVIMConversationCallback callback) {
        AVIMException error;
        synchronized (LOCK) {
            error = checkOpen(client);
            if (error == null && !conversations.containsKey(conversationId)) {
                error = new AVIMException(AVException.OBJECT_NOT_FOUND,
                        "conversation not found: " + conversationId);
            }
        }
        if (error == null) {
            try {
                message.prepareForSend();
            } catch (IOException e) {
                error = new AVIMException("upload failed: " + e.getMessage(), e);
            }
        }
        if (error != null) {
            final AVIMException failure = error;
            post(new Runnable() {
                @Override
                public void run() {
                    message.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed);
                    if (callback != null) {
                        callback.done(failure);
                    }
                }
            });
            return;
        }

        final MessageRecord record;
        final List<String> receivers = new ArrayList<>();
        synchronized (LOCK) {
            long timestamp = now();
            record = new MessageRecord(newId(16), conversationId, client.getClientId(),
                    message.getContent(), timestamp);
            List<MessageRecord> list = messages.get(conversationId);
            if (list == null) {
                list = new ArrayList<>();
                messages.put(conversationId, list);
            }
            list.add(record);
            ConversationRecord conversation = conversations.get(conversationId);
            conversation.lastMessageAt = timestamp;
            conversation.updatedAt = timestamp;
            for (String member : conversation.members) {
                if (member.equals(client.getClientId())) {
                    continue;
                }
                if (openClients.contains(member)) {
                    receivers.add(member);
                } else {
                    addPending(member, record);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                message.setMessageId(record.id);
                message.setConversationId(conversationId);
                message.setFrom(record.from);
                message.setTimestamp(record.timestamp);
                message.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent);
                if (callback != null) {
                    callback.done(null);
                }
            }
        });
        for (String receiver : receivers) {
            deliver(record, receiver);
        }
    }

    /**
     * For the REST backend stand-in: sends content (a typed message's JSON) from one user to another
     * as the real server's REST API does on a user's behalf, without that user's client being open.
     * It goes into their two-member conversation (made, with attributes, when there is none) and is
     * delivered like any sent message. Returns the conversation id.
     */
    public static String sendOnBehalf(String from, String to, String content, Map<String, Object> attributes) {
        final MessageRecord record;
        final List<String> receivers = new ArrayList<>();
        synchronized (LOCK) {
            ConversationRecord conversation = null;
            Set<String> wanted = new LinkedHashSet<>();
            wanted.add(from);
            wanted.add(to);
            for (ConversationRecord c : conversations.values()) {
                if (new LinkedHashSet<>(c.members).equals(wanted)
                        && (conversation == null || c.updatedAt >= conversation.updatedAt)) {
                    conversation = c;
                }
            }
            long timestamp = now();
            if (conversation == null) {
                conversation = new ConversationRecord(newId(12), new ArrayList<>(wanted),
                        attributes == null ? new HashMap<String, Object>() : new HashMap<>(attributes),
                        null, from, timestamp);
                conversations.put(conversation.id, conversation);
            }
            record = new MessageRecord(newId(16), conversation.id, from, content, timestamp);
            List<MessageRecord> list = messages.get(conversation.id);
            if (list == null) {
                list = new ArrayList<>();
                messages.put(conversation.id, list);
            }
            list.add(record);
            conversation.lastMessageAt = timestamp;
            conversation.updatedAt = timestamp;
            if (openClients.contains(to)) {
                receivers.add(to);
            } else {
                addPending(to, record);
            }
        }
        for (String receiver : receivers) {
            deliver(record, receiver);
        }
        return record.conversationId;
    }

    /**
     * For tests: the contents of the messages of the conversation(s) between two users, oldest first.
     */
    public static List<String> messagesBetween(String a, String b) {
        List<String> out = new ArrayList<>();
        synchronized (LOCK) {
            for (ConversationRecord c : conversations.values()) {
                if (c.members.size() == 2 && c.members.contains(a) && c.members.contains(b)
                        && messages.containsKey(c.id)) {
                    for (MessageRecord r : messages.get(c.id)) {
                        out.add(r.content);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Answers the newest limit messages sent before timestamp, oldest first. Timestamps are unique,
     * so the message with id messageId (sent at timestamp) is itself excluded.
     */
    static void queryMessages(final AVIMClient client, String conversationId, String messageId,
            long timestamp, int limit, final AVIMMessagesQueryCallback callback) {
        final AVIMException error;
        final List<AVIMMessage> result = new ArrayList<>();
        synchronized (LOCK) {
            error = checkOpen(client);
            if (error == null) {
                List<MessageRecord> list = messages.get(conversationId);
                if (list != null) {
                    int end = 0;
                    while (end < list.size() && list.get(end).timestamp < timestamp) {
                        end++;
                    }
                    int count = limit > 0 ? limit : DEFAULT_HISTORY_LIMIT;
                    for (int i = Math.max(0, end - count); i < end; i++) {
                        MessageRecord record = list.get(i);
                        result.add(rebuild(record, record.receiptTimestamp > 0
                                ? AVIMMessage.AVIMMessageStatus.AVIMMessageStatusReceipt
                                : AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent));
                    }
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(error == null ? result : null, error);
            }
        });
    }

    /**
     * Posts the message to receiverId's handlers if that client is still open (else keeps it for
     * its next open), then the first delivery of a message sends its sender a receipt.
     */
    private static void deliver(final MessageRecord record, final String receiverId) {
        post(new Runnable() {
            @Override
            public void run() {
                boolean firstDelivery;
                boolean senderOpen;
                synchronized (LOCK) {
                    if (!openClients.contains(receiverId)) {
                        addPending(receiverId, record);
                        return;
                    }
                    firstDelivery = record.receiptTimestamp == 0;
                    if (firstDelivery) {
                        record.receiptTimestamp = now();
                    }
                    senderOpen = openClients.contains(record.from);
                }
                AVIMClient receiver = AVIMClient.getInstance(receiverId);
                AVIMMessage message = rebuild(record, AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent);
                AVIMMessageManager.dispatch(message, receiver.getConversation(record.conversationId),
                        receiver, false);
                if (firstDelivery && senderOpen) {
                    AVIMClient sender = AVIMClient.getInstance(record.from);
                    AVIMMessage receipt = rebuild(record,
                            AVIMMessage.AVIMMessageStatus.AVIMMessageStatusReceipt);
                    AVIMMessageManager.dispatch(receipt, sender.getConversation(record.conversationId),
                            sender, true);
                }
            }
        });
    }

    private static void addPending(String clientId, MessageRecord record) {
        List<MessageRecord> list = pending.get(clientId);
        if (list == null) {
            list = new ArrayList<>();
            pending.put(clientId, list);
        }
        if (!list.contains(record)) {
            list.add(record);
        }
    }

    /**
     * A fresh message object for a stored record, of its registered typed class when there is one.
     */
    private static AVIMMessage rebuild(MessageRecord record, AVIMMessage.AVIMMessageStatus status) {
        AVIMMessage raw = new AVIMMessage();
        raw.messageId = record.id;
        raw.conversationId = record.conversationId;
        raw.from = record.from;
        raw.content = record.content;
        raw.timestamp = record.timestamp;
        raw.receiptTimestamp = status == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusReceipt
                ? record.receiptTimestamp : 0;
        raw.status = status;
        return AVIMMessageManager.parseTypedMessage(raw);
    }

    // ============================== helpers ==============================

    /** Must hold LOCK. */
    private static AVIMException checkOpen(AVIMClient client) {
        if (!networkAvailable) {
            return networkError();
        }
        if (!openClients.contains(client.getClientId())) {
            return new AVIMException(AVException.CONNECTION_FAILED,
                    "client " + client.getClientId() + " is not open");
        }
        return null;
    }

    private static AVIMException networkError() {
        return new AVIMException(AVException.CONNECTION_FAILED, "network is not available");
    }

    /** Server time in ms, strictly increasing so message times are unique. Must hold LOCK. */
    private static long now() {
        long time = System.currentTimeMillis();
        if (time <= lastTimestamp) {
            time = lastTimestamp + 1;
        }
        lastTimestamp = time;
        return time;
    }

    /** Random lower-case hex id of 2 * bytes characters. */
    private static String newId(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Runs r on the main looper, as the SDK calls back; at once when there is no main looper.
     */
    static void post(Runnable r) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            new Handler(mainLooper).post(r);
        } else {
            r.run();
        }
    }
}
