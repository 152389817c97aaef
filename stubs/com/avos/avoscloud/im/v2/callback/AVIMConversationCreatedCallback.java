/*
 * Stand-in for the LeanCloud SDK's AVIMConversationCreatedCallback (the SDK is served by no registry):
 * result of AVIMClient.createConversation.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;

/**
 * Result of creating a conversation.
 */
public abstract class AVIMConversationCreatedCallback {

    /**
     * Called on the main thread; e is null on success.
     */
    public abstract void done(AVIMConversation conversation, AVIMException e);
}
