/*
 * Stand-in for the LeanCloud SDK's AVIMMessagesQueryCallback (the SDK is served by no registry):
 * result of AVIMConversation.queryMessages.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;

import java.util.List;

/**
 * Result of a history query, oldest message first.
 */
public abstract class AVIMMessagesQueryCallback {

    /**
     * Called on the main thread; e is null on success.
     */
    public abstract void done(List<AVIMMessage> messages, AVIMException e);
}
