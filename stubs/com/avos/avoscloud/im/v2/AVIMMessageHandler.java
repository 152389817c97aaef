/*
 * Stand-in for the LeanCloud SDK's AVIMMessageHandler (the SDK is served by no registry): handler for
 * plain messages, e.g. the default handler; both methods do nothing unless overridden.
 */
package com.avos.avoscloud.im.v2;

/**
 * Handler for any AVIMMessage.
 */
public class AVIMMessageHandler extends MessageHandler<AVIMMessage> {

    @Override
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }

    @Override
    public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }
}
