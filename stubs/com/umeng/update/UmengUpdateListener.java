/* Stand-in for the Umeng update SDK's UmengUpdateListener (the SDK is served by no registry): the
 * callback of UmengUpdateAgent.update / forceUpdate. */
package com.umeng.update;

/**
 * Receives the outcome of an update check on the main thread.
 */
public interface UmengUpdateListener {

    /**
     * @param updateStatus one of the {@link UpdateStatus} codes
     * @param updateInfo   what the check found; hasUpdate is true only with {@link UpdateStatus#Yes}
     */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
