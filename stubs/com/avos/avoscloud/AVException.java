/*
 * Stand-in for the LeanCloud SDK's AVException (the SDK is served by no registry): a checked exception
 * carrying an error code, as the SDK reports failures to callbacks.
 */
package com.avos.avoscloud;

/**
 * Failure reported by the SDK, with a numeric error code.
 */
public class AVException extends Exception {

    public static final int OTHER_CAUSE = -1;
    public static final int CONNECTION_FAILED = 100;
    public static final int OBJECT_NOT_FOUND = 101;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public AVException(String message, Throwable cause) {
        super(message, cause);
        this.code = OTHER_CAUSE;
    }

    public int getCode() {
        return code;
    }
}
