/* Stand-in for the AMap search SDK's AMapException (the SDK is served by no registry): the error of
 * a search, whose code is what the search listeners receive as rCode. */
package com.amap.api.services.core;

/**
 * Error of a GeocodeSearch or PoiSearch, with the SDK's error code (0 means success).
 */
public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 0;
    public static final int ERROR_CODE_IO = 21;
    public static final int ERROR_CODE_SOCKE_TIME_OUT = 23;
    public static final int ERROR_CODE_INVALID_PARAMETER = 24;
    public static final int ERROR_CODE_UNKNOW_SERVICE = 28;
    public static final int ERROR_CODE_UNKNOWN = 31;

    public static final String ERROR_IO = "IO 操作异常 - IOException";
    public static final String ERROR_SOCKE_TIME_OUT = "socket 连接超时 - SocketTimeoutException";
    public static final String ERROR_INVALID_PARAMETER = "无效的参数 - IllegalArgumentException";
    public static final String ERROR_UNKNOW_SERVICE = "服务器连接失败 - UnknownServiceException";
    public static final String ERROR_UNKNOWN = "未知的错误";

    private final int mErrorCode;

    public AMapException(String errorMessage, int errorCode) {
        super(errorMessage);
        mErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
