/*
 * Stand-in for the LeanCloud SDK's AVIMConversationQuery (the SDK is served by no registry): filters
 * the in-process AVIMServer's conversations by members, sorts them and returns a page to a callback
 * on the main looper.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A conversation query of one client; the client must be open when it runs.
 */
public class AVIMConversationQuery {

    private static final int DEFAULT_LIMIT = 10;

    private final AVIMClient client;
    private final Set<String> requiredMembers = new LinkedHashSet<>();
    private int memberCount = -1;
    private String orderKey;
    private boolean descending;
    private int limit = DEFAULT_LIMIT;
    private AVQuery.CachePolicy queryPolicy = AVQuery.CachePolicy.CACHE_ELSE_NETWORK;

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    /**
     * Conversations having all these members (and maybe others).
     */
    public AVIMConversationQuery containsMembers(List<String> members) {
        if (members != null) {
            requiredMembers.addAll(members);
        }
        return this;
    }

    /**
     * Conversations whose members are exactly these.
     */
    public AVIMConversationQuery withMembers(List<String> members) {
        Set<String> exact = new LinkedHashSet<>();
        if (members != null) {
            exact.addAll(members);
        }
        requiredMembers.addAll(exact);
        memberCount = exact.size();
        return this;
    }

    /**
     * Newest first by key: "createdAt", "updatedAt" (the last change, a message included), "lm"
     * (last message time) or an attribute name.
     */
    public AVIMConversationQuery orderByDescending(String key) {
        orderKey = key;
        descending = true;
        return this;
    }

    /**
     * At most this many conversations (10 unless set).
     */
    public AVIMConversationQuery limit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * Kept for the SDK's sake; the stand-in has no cache and always asks the server.
     */
    public void setQueryPolicy(AVQuery.CachePolicy policy) {
        queryPolicy = policy;
    }

    public void findInBackground(AVIMConversationQueryCallback callback) {
        AVIMServer.findConversations(client, this, callback);
    }

    int getLimit() {
        return limit;
    }

    boolean matches(AVIMServer.ConversationRecord record) {
        if (memberCount >= 0 && new LinkedHashSet<>(record.members).size() != memberCount) {
            return false;
        }
        return record.members.containsAll(requiredMembers);
    }

    /**
     * Order of the results; creation order when no order was asked for.
     */
    Comparator<AVIMServer.ConversationRecord> comparator() {
        return new Comparator<AVIMServer.ConversationRecord>() {
            @Override
            public int compare(AVIMServer.ConversationRecord a, AVIMServer.ConversationRecord b) {
                if (orderKey == null) {
                    return Long.compare(a.createdAt, b.createdAt);
                }
                int result = compareValues(sortValue(a), sortValue(b));
                return descending ? -result : result;
            }
        };
    }

    private Object sortValue(AVIMServer.ConversationRecord record) {
        switch (orderKey) {
            case "createdAt":
                return record.createdAt;
            case "updatedAt":
                return record.updatedAt;
            case "lm":
                return record.lastMessageAt;
            default:
                String key = orderKey.startsWith("attr.") ? orderKey.substring(5) : orderKey;
                return record.attributes.get(key);
        }
    }

    /**
     * Nulls and values of different kinds sort first, then the values' own order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return 0;
    }
}
