/*
 * Stand-in for the LeanCloud SDK's AVIMConversationCallback (the SDK is served by no registry):
 * result of AVIMConversation.sendMessage.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

/**
 * Result of an operation on a conversation, such as sending a message.
 */
public abstract class AVIMConversationCallback {

    /**
     * Called on the main thread; e is null on success.
     */
    public abstract void done(AVIMException e);
}
