/*
 * Stand-in for the LeanCloud SDK's SaveCallback (the SDK is served by no registry): the result of a
 * background save, null on success.
 */
package com.avos.avoscloud;

/**
 * Called on the main thread once a background save has finished.
 */
public abstract class SaveCallback {

    /**
     * @param e null on success, otherwise the failure
     */
    public abstract void done(AVException e);
}
