package com.zalbera.isharent.event;

/**
 * Asks the item screen to open the discussion editor, addressed to toUserName.
 */
public class ShowItemDiscussionEvent {
    private String toUserName;

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }
}
