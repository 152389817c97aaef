/*
 * Stand-in for the LeanCloud SDK's MessageHandler (the SDK is served by no registry): base of the
 * handlers registered with AVIMMessageManager.
 */
package com.avos.avoscloud.im.v2;

/**
 * Receives messages of one class, and the delivery receipts of messages this client sent.
 * Called on the main thread.
 */
public abstract class MessageHandler<T extends AVIMMessage> {

    /**
     * A message arrived for client in conversation.
     */
    public abstract void onMessage(T message, AVIMConversation conversation, AVIMClient client);

    /**
     * A message client sent has reached another member; its status is AVIMMessageStatusReceipt.
     */
    public abstract void onMessageReceipt(T message, AVIMConversation conversation, AVIMClient client);
}
