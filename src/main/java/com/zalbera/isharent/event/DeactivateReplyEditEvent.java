/*
 * Event payload with a single needReset flag, which stays false until setNeedReset is called.
 */
package com.zalbera.isharent.event;

public class DeactivateReplyEditEvent {
    private boolean needReset;

    public boolean isNeedReset() {
        return needReset;
    }

    public void setNeedReset(boolean needReset) {
        this.needReset = needReset;
    }
}
