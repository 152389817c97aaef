package com.zalbera.isharent.exception;

/**
 * Failure of a call to the app's REST API, raised by the client's error handler. code follows
 * the server's codes (see util.Constants: 400 by default, 404 not found, 419 item not
 * available); error is the message to show to the user and is also the exception message.
 */
public class JSClientException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;
    private final String error;

    public JSClientException(int code, String error) {
        super(error);
        this.code = code;
        this.error = error;
    }

    public JSClientException(int code, String error, Throwable cause) {
        super(error, cause);
        this.code = code;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
