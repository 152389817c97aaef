/*
 * Stand-in for the LeanCloud SDK's AVIMMessageManager (the SDK is served by no registry): the
 * registry of typed message classes (by @AVIMMessageType number), of message handlers (by message
 * class) and of the conversation event handler. The in-process server hands incoming messages and
 * receipts to it for dispatch.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMFileMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registration point for message types and message handlers.
 */
public class AVIMMessageManager {

    private static final Map<Integer, Class<? extends AVIMTypedMessage>> MESSAGE_TYPES =
            new ConcurrentHashMap<>();
    private static final Map<Class<?>, Set<MessageHandler<?>>> HANDLERS = new HashMap<>();
    private static AVIMMessageHandler defaultHandler;
    private static AVIMConversationEventHandler conversationEventHandler;

    static {
        registerAVIMMessageType(AVIMTextMessage.class);
        registerAVIMMessageType(AVIMImageMessage.class);
        registerAVIMMessageType(AVIMAudioMessage.class);
        registerAVIMMessageType(AVIMLocationMessage.class);
        registerAVIMMessageType(AVIMFileMessage.class);
    }

    private AVIMMessageManager() {
    }

    /**
     * Registers a typed message class under its @AVIMMessageType number, so incoming content with
     * that "_lctype" is rebuilt as this class. The class needs a no-argument constructor.
     */
    public static void registerAVIMMessageType(Class<? extends AVIMTypedMessage> messageClass) {
        AVIMMessageType annotation = messageClass.getAnnotation(AVIMMessageType.class);
        if (annotation == null) {
            throw new IllegalArgumentException(messageClass.getName() + " has no @AVIMMessageType");
        }
        MESSAGE_TYPES.put(annotation.type(), messageClass);
    }

    /**
     * Adds a handler for messages of messageClass and its subclasses (the nearest class with
     * handlers wins). Registering the same handler twice has no effect.
     */
    public static synchronized void registerMessageHandler(Class<? extends AVIMMessage> messageClass,
            MessageHandler<?> handler) {
        Set<MessageHandler<?>> set = HANDLERS.get(messageClass);
        if (set == null) {
            set = new LinkedHashSet<>();
            HANDLERS.put(messageClass, set);
        }
        set.add(handler);
    }

    /**
     * Handler for messages no registered handler takes.
     */
    public static synchronized void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        defaultHandler = handler;
    }

    public static synchronized void setConversationEventHandler(AVIMConversationEventHandler handler) {
        conversationEventHandler = handler;
    }

    static synchronized AVIMConversationEventHandler getConversationEventHandler() {
        return conversationEventHandler;
    }

    /**
     * Drops all handlers (AVIMServer.reset); registered message types stay.
     */
    static synchronized void clearHandlers() {
        HANDLERS.clear();
        defaultHandler = null;
        conversationEventHandler = null;
    }

    /**
     * The registered typed class for raw's "_lctype", filled from raw; raw itself when its content
     * names no registered type.
     */
    static AVIMMessage parseTypedMessage(AVIMMessage raw) {
        if (raw instanceof AVIMTypedMessage || raw.content == null) {
            return raw;
        }
        try {
            JsonElement json = JsonParser.parseString(raw.content);
            if (!json.isJsonObject()) {
                return raw;
            }
            JsonElement type = json.getAsJsonObject().get(AVIMTypedMessage.KEY_MESSAGE_TYPE);
            if (type == null || !type.isJsonPrimitive()) {
                return raw;
            }
            Class<? extends AVIMTypedMessage> messageClass = MESSAGE_TYPES.get(type.getAsInt());
            if (messageClass == null) {
                return raw;
            }
            Constructor<? extends AVIMTypedMessage> constructor = messageClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            AVIMTypedMessage typed = constructor.newInstance();
            typed.copyMetaFrom(raw);
            typed.setContent(raw.content);
            return typed;
        } catch (Exception e) {
            return raw;
        }
    }

    /**
     * Hands a message (or, with receipt, a delivery receipt) to the handlers of the nearest class
     * of message that has any, else to the default handler.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void dispatch(AVIMMessage message, AVIMConversation conversation, AVIMClient client,
            boolean receipt) {
        List<MessageHandler> targets = new ArrayList<>();
        synchronized (AVIMMessageManager.class) {
            for (Class<?> c = message.getClass(); c != null && AVIMMessage.class.isAssignableFrom(c);
                    c = c.getSuperclass()) {
                Set<MessageHandler<?>> set = HANDLERS.get(c);
                if (set != null && !set.isEmpty()) {
                    targets.addAll(set);
                    break;
                }
            }
            if (targets.isEmpty() && defaultHandler != null) {
                targets.add(defaultHandler);
            }
        }
        for (MessageHandler handler : targets) {
            if (receipt) {
                handler.onMessageReceipt(message, conversation, client);
            } else {
                handler.onMessage(message, conversation, client);
            }
        }
    }
}
