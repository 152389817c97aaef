/*
 * Stand-in for the LeanCloud SDK's AVIMTypedMessageHandler (the SDK is served by no registry): handler
 * for typed messages; both methods do nothing unless overridden.
 */
package com.avos.avoscloud.im.v2;

/**
 * Handler for typed messages of class T (and its subclasses, when registered for T).
 */
public class AVIMTypedMessageHandler<T extends AVIMTypedMessage> extends MessageHandler<T> {

    @Override
    public void onMessage(T message, AVIMConversation conversation, AVIMClient client) {
    }

    @Override
    public void onMessageReceipt(T message, AVIMConversation conversation, AVIMClient client) {
    }
}
