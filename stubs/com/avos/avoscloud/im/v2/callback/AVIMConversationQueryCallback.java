/*
 * Stand-in for the LeanCloud SDK's AVIMConversationQueryCallback (the SDK is served by no registry):
 * result of AVIMConversationQuery.findInBackground.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;

import java.util.List;

/**
 * Result of a conversation query; the list is empty, never null, on success.
 */
public abstract class AVIMConversationQueryCallback {

    /**
     * Called on the main thread; e is null on success.
     */
    public abstract void done(List<AVIMConversation> conversations, AVIMException e);
}
