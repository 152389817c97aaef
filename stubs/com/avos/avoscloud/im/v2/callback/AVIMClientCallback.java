/*
 * Stand-in for the LeanCloud SDK's AVIMClientCallback (the SDK is served by no registry):
 * result of AVIMClient.open / close.
 */
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;

/**
 * Result of opening or closing a client.
 */
public abstract class AVIMClientCallback {

    /**
     * Called on the main thread; e is null on success.
     */
    public abstract void done(AVIMClient client, AVIMException e);
}
