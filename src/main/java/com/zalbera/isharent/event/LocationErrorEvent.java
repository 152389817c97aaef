package com.zalbera.isharent.event;

/**
 * Posted when locating failed. code and error come from the location SDK; they stay 0 and
 * null when no location object was returned.
 */
public class LocationErrorEvent {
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
