package com.zalbera.isharent.event;

/**
 * Carries the text of a discussion the user wants to post.
 */
public class AddDiscussionEvent {
    private String contents;

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
