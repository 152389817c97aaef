package com.zalbera.isharent.event;

/**
 * Posted when loading an item's detail failed, with the error code and message.
 */
public class ItemLoadErrorEvent {
    private int code;
    private String error;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
