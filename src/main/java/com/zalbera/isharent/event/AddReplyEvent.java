package com.zalbera.isharent.event;

/**
 * Carries the text of a reply the user wants to post.
 */
public class AddReplyEvent {
    private String contents;

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
