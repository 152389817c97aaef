/*
 * Event payload with one needReset flag; ItemService.notifyHideDiscussionEdit copies its argument
 * here and posts it.
 */
package com.zalbera.isharent.event;

public class HideItemDiscussionEvent {
    private boolean needReset;

    public boolean isNeedReset() {
        return needReset;
    }

    public void setNeedReset(boolean needReset) {
        this.needReset = needReset;
    }
}
