/*
 * Stand-in for the LeanCloud SDK's AVIMClientEventHandler (the SDK is served by no registry): told
 * when the connection of open clients pauses or resumes. In the stand-in that happens when a test
 * switches the simulated network with AVIMServer.setNetworkAvailable.
 */
package com.avos.avoscloud.im.v2;

/**
 * Connection events of open clients, called on the main thread.
 */
public abstract class AVIMClientEventHandler {

    public abstract void onConnectionPaused(AVIMClient client);

    public abstract void onConnectionResume(AVIMClient client);
}
