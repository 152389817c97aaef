package com.zalbera.isharent.event;

/**
 * Asks the reply editor to open, addressed to toUserName.
 */
public class ActivateReplyEditEvent {
    private String toUserName;

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }
}
