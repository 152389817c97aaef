package com.zalbera.isharent.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalbera.isharent.R;
import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.push.JSApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Turns every failed API call into a JSClientException, which the service interfaces declare,
 * so callers get a code and a message they can show instead of a RetrofitError.
 * <ul>
 * <li>A body shaped like BasicResponse ({"code":..., "error":...}) gives its own code and
 * message, whatever the HTTP status.</li>
 * <li>Network failures give Constants.CODE_ERROR_DEFAULT with a timeout or network message.</li>
 * <li>Other HTTP errors give the HTTP status (e.g. 404, Constants.CODE_ERROR_NOT_FOUND) with the
 * server error message.</li>
 * <li>Unreadable replies and unexpected failures give Constants.CODE_ERROR_DEFAULT with the
 * server error message.</li>
 * </ul>
 */
public class JSErrorHandler implements ErrorHandler {
    private static final String TAG = "JSErrorHandler";

    @Override
    public Throwable handleError(RetrofitError cause) {
        Log.e(TAG, "API call failed: " + cause.getUrl() + " (" + cause.getKind() + ")", cause);
        Response response = cause.getResponse();
        switch (cause.getKind()) {
            case NETWORK:
                if (cause.getCause() instanceof SocketTimeoutException) {
                    return new JSClientException(Constants.CODE_ERROR_DEFAULT,
                            getMessage(R.string.error_connection_overtime, "连接超时，请稍后再试"), cause);
                }
                return new JSClientException(Constants.CODE_ERROR_DEFAULT,
                        getMessage(R.string.error_network, "网络连接失败，请检查网络"), cause);
            case HTTP: {
                JSClientException fromBody = fromResponseBody(response, cause);
                if (fromBody != null) {
                    return fromBody;
                }
                int status = response != null ? response.getStatus() : Constants.CODE_ERROR_DEFAULT;
                return new JSClientException(status,
                        getMessage(R.string.error_server_exception, "服务器异常，请稍后再试"), cause);
            }
            case CONVERSION: {
                JSClientException fromBody = fromResponseBody(response, cause);
                if (fromBody != null) {
                    return fromBody;
                }
                return new JSClientException(Constants.CODE_ERROR_DEFAULT,
                        getMessage(R.string.error_server_exception, "服务器异常，请稍后再试"), cause);
            }
            case UNEXPECTED:
            default:
                return new JSClientException(Constants.CODE_ERROR_DEFAULT,
                        getMessage(R.string.error_server_exception, "服务器异常，请稍后再试"), cause);
        }
    }

    /**
     * Reads a BasicResponse-shaped body: an int "code" other than 200 plus a message in "error"
     * (or "message"). Null when there is no such body.
     */
    private static JSClientException fromResponseBody(Response response, RetrofitError cause) {
        if (response == null || response.getBody() == null) {
            return null;
        }
        try {
            String body = readBody(response.getBody().in());
            JsonElement element = new JsonParser().parse(body);
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject json = element.getAsJsonObject();
            if (!json.has("code") || !json.get("code").isJsonPrimitive()) {
                return null;
            }
            int code = json.get("code").getAsInt();
            if (code == Constants.CODE_OK) {
                return null;
            }
            String message = getString(json, "error");
            if (StringUtils.isBlank(message)) {
                message = getString(json, "message");
            }
            if (StringUtils.isBlank(message)) {
                message = getMessage(R.string.error_server_exception, "服务器异常，请稍后再试");
            }
            return new JSClientException(code, message, cause);
        } catch (IOException | RuntimeException e) {
            // Not JSON, or not readable: fall back to the generic message.
            return null;
        }
    }

    private static String getString(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static String readBody(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The app's text for the resource, or the fallback when no application is running.
     */
    private static String getMessage(int resId, String fallback) {
        Context context = JSApplication.getInstance();
        if (context == null) {
            return fallback;
        }
        try {
            return context.getString(resId);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
