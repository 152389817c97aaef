/*
 * Stand-in for the LeanCloud SDK's AVIMException (the SDK is served by no registry): the failure
 * reported to IM callbacks, e.g. when the client is not open or the simulated network is down.
 */
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;

/**
 * Failure of an IM operation.
 */
public class AVIMException extends AVException {

    public AVIMException(int code, String message) {
        super(code, message);
    }

    public AVIMException(String message, Throwable cause) {
        super(message, cause);
    }
}
