package com.zalbera.isharent.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.zalbera.isharent.R;
import com.zalbera.isharent.push.JSApplication;
import com.zalbera.isharent.service.api.ApiServiceManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Uploads a local picture to the image host and answers the URL it is served from. The host is
 * part of the REST backend: the file is POSTed as the multipart form field "file" to
 * endpoint + "/upload/image.do", which answers {"code":200,"url":"..."} or a BasicResponse-shaped
 * error. Callbacks arrive on the main thread.
 */
public class ImageUploader {
    private static final String TAG = "ImageUploader";

    private static final String UPLOAD_PATH = "/upload/image.do";


    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    static {
        HTTP_CLIENT.setConnectTimeout(20, TimeUnit.SECONDS);
        HTTP_CLIENT.setReadTimeout(60, TimeUnit.SECONDS);
        HTTP_CLIENT.setWriteTimeout(60, TimeUnit.SECONDS);
    }

    private ImageUploader() {
    }

    /**
     * Result of one upload, delivered on the main thread.
     */
    public interface ImageUploadCallback {
        /**
         * The picture is stored; url is where the app loads it from.
         */
        void onSuccess(String url);

        /**
         * The upload failed: errorCode is the server's code or Constants.CODE_ERROR_DEFAULT for
         * local and network failures, errorDescription a text for the user.
         */
        void onFail(int errorCode, String errorDescription);
    }

    /**
     * Starts the upload of the picture at filePath and returns at once.
     */
    public static void uploadImage(String filePath, final ImageUploadCallback callback) {
        File file = filePath != null ? new File(filePath) : null;
        if (file == null || !file.isFile()) {
            postFail(callback, Constants.CODE_ERROR_DEFAULT, getMessage(
                    R.string.error_no_image_or_image_type_is_not_correct, "图片不存在或格式不正确"));
            return;
        }
        HttpUrl url = HttpUrl.parse(getEndpoint() + UPLOAD_PATH);
        if (url == null) {
            postFail(callback, Constants.CODE_ERROR_DEFAULT,
                    getMessage(R.string.error_network, "网络连接失败，请检查网络"));
            return;
        }
        ApiServiceManager apiServiceManager = ApiServiceManager.getInstance();
        HttpUrl.Builder urlBuilder = url.newBuilder()
                .addQueryParameter("api_version", apiServiceManager.getApiVersion());
        if (StringUtils.isNotBlank(apiServiceManager.getAccessToken())) {
            urlBuilder.addQueryParameter("access_token", apiServiceManager.getAccessToken());
        }

        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse(getMimeType(file.getName())), file))
                .build();
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .header("User-Agent", "Zalbera-Android")
                .post(requestBody)
                .build();

        HTTP_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(TAG, "Upload image failed", e);
                postFail(callback, Constants.CODE_ERROR_DEFAULT,
                        getMessage(R.string.error_network, "网络连接失败，请检查网络"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    Log.e(TAG, "Upload image failed", e);
                    postFail(callback, Constants.CODE_ERROR_DEFAULT,
                            getMessage(R.string.error_network, "网络连接失败，请检查网络"));
                    return;
                }
                handleResponse(response.code(), body, callback);
            }
        });
    }

    /**
     * Success needs HTTP 2xx, "code" 200 and a non-blank "url"; anything else is reported as a
     * failure with the server's code and "error" text when it sent them.
     */
    private static void handleResponse(int httpStatus, String body, ImageUploadCallback callback) {
        int code = httpStatus >= 200 && httpStatus < 300 ? Constants.CODE_ERROR_DEFAULT : httpStatus;
        String error = null;
        try {
            JsonElement element = new JsonParser().parse(body);
            if (element.isJsonObject()) {
                JsonObject json = element.getAsJsonObject();
                if (json.has("code") && json.get("code").isJsonPrimitive()) {
                    code = json.get("code").getAsInt();
                }
                String url = getString(json, "url");
                if (httpStatus >= 200 && httpStatus < 300 && code == Constants.CODE_OK
                        && StringUtils.isNotBlank(url)) {
                    postSuccess(callback, url);
                    return;
                }
                error = getString(json, "error");
                if (StringUtils.isBlank(error)) {
                    error = getString(json, "message");
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Unreadable upload response: " + body, e);
        }
        if (code == Constants.CODE_OK) {
            code = Constants.CODE_ERROR_DEFAULT;
        }
        if (StringUtils.isBlank(error)) {
            error = getMessage(R.string.error_server_exception, "服务器异常，请稍后再试");
        }
        postFail(callback, code, error);
    }

    /**
     * The REST endpoint in use, without a trailing slash.
     */
    private static String getEndpoint() {
        String endpoint = ApiServiceManager.getEndpoint();
        while (endpoint.endsWith("/")) {
            endpoint = endpoint.substring(0, endpoint.length() - 1);
        }
        return endpoint;
    }

    private static String getMimeType(String fileName) {
        String name = fileName.toLowerCase();
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".gif")) {
            return "image/gif";
        } else if (name.endsWith(".webp")) {
            return "image/webp";
        }
        return "image/jpeg";
    }

    private static String getString(JsonObject json, String name) {
        JsonElement element = json.get(name);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static void postSuccess(final ImageUploadCallback callback, final String url) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(url);
            }
        });
    }

    private static void postFail(final ImageUploadCallback callback, final int code, final String error) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(code, error);
            }
        });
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
