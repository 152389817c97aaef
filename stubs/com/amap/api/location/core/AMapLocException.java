/* Stand-in for the AMap location SDK's AMapLocException (the SDK is served by no registry): the error
 * attached to every AMapLocation, with the error code taken from the SDK's message table. */
package com.amap.api.location.core;

/**
 * Error carried by an {@link com.amap.api.location.AMapLocation}. A location without a problem carries
 * one built with the no-argument constructor, whose error code is {@link #ERROR_CODE_NONE}.
 */
public class AMapLocException extends Exception {

    public static final String ERROR_NONE = "success";
    public static final String ERROR_IO = "IO 操作异常 - IOException";
    public static final String ERROR_SOCKE_TIME_OUT = "socket 连接超时 - SocketTimeoutException";
    public static final String ERROR_INVALID_PARAMETER = "无效的参数 - IllegalArgumentException";
    public static final String ERROR_UNKNOWN = "未知的错误";
    public static final String ERROR_FAILURE_CELL = "获取基站/WiFi信息为空或失败";
    public static final String ERROR_FAILURE_LOCATION = "定位失败";

    public static final int ERROR_CODE_NONE = 0;
    public static final int ERROR_CODE_IO = 21;
    public static final int ERROR_CODE_SOCKE_TIME_OUT = 23;
    public static final int ERROR_CODE_INVALID_PARAMETER = 24;
    public static final int ERROR_CODE_UNKNOWN = 31;
    public static final int ERROR_CODE_FAILURE_CELL = 33;
    public static final int ERROR_CODE_FAILURE_LOCATION = 35;

    private final String mErrorMessage;
    private final int mErrorCode;

    /**
     * No error: code 0.
     */
    public AMapLocException() {
        this(ERROR_NONE);
    }

    /**
     * An error named by one of the ERROR_* messages; any other message gets {@link #ERROR_CODE_UNKNOWN}.
     */
    public AMapLocException(String errorMessage) {
        super(errorMessage);
        mErrorMessage = errorMessage;
        mErrorCode = codeOf(errorMessage);
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    private static int codeOf(String message) {
        if (ERROR_NONE.equals(message)) {
            return ERROR_CODE_NONE;
        } else if (ERROR_IO.equals(message)) {
            return ERROR_CODE_IO;
        } else if (ERROR_SOCKE_TIME_OUT.equals(message)) {
            return ERROR_CODE_SOCKE_TIME_OUT;
        } else if (ERROR_INVALID_PARAMETER.equals(message)) {
            return ERROR_CODE_INVALID_PARAMETER;
        } else if (ERROR_FAILURE_CELL.equals(message)) {
            return ERROR_CODE_FAILURE_CELL;
        } else if (ERROR_FAILURE_LOCATION.equals(message)) {
            return ERROR_CODE_FAILURE_LOCATION;
        }
        return ERROR_CODE_UNKNOWN;
    }
}
