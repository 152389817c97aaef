package com.zalbera.isharent.vo;

/**
 * Common part of every API reply: the status code (200, Constants.CODE_OK, means success) and
 * the error text shown to the user when the call failed.
 */
public class BasicResponse {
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
