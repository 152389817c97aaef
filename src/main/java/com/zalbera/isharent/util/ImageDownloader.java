package com.zalbera.isharent.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.zalbera.isharent.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Downloads full-size pictures into a cache folder, one file per URL, so the photo viewer can
 * show them and save them to the gallery. Callbacks arrive on the main thread.
 */
public class ImageDownloader {
    private static final String TAG = "ImageDownloader";
    private static final String CACHE_DIR_NAME = "image_download";

    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    static {
        HTTP_CLIENT.setConnectTimeout(20, TimeUnit.SECONDS);
        HTTP_CLIENT.setReadTimeout(30, TimeUnit.SECONDS);
    }

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ImageDownloader(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Progress and result of one download, delivered on the main thread.
     */
    public interface ImageDownloaderCallback {
        /**
         * Percentage downloaded, 0 to 100; not called when the server sends no length.
         */
        void onProgress(int currentBytes);

        /**
         * The picture is complete at this local path.
         */
        void onComplete(String imagePath);

        /**
         * The download failed; the text can be shown to the user.
         */
        void onFail(String errorInfo);
    }

    /**
     * True when a finished download of the URL is in the cache.
     */
    public boolean isImageDownloadedToCache(String url) {
        return url != null && new File(getImageCachePath(url)).isFile();
    }

    /**
     * Cache file of the URL, named by the MD5 of the URL plus the URL's image extension (".jpg"
     * when it has none), e.g. .../image_download/0cc175b9c0f1b6a831c399e269772661.png. The file
     * may not exist yet.
     */
    public String getImageCachePath(String url) {
        return new File(getCacheDir(), md5(url) + getExtension(url)).getAbsolutePath();
    }

    public boolean removeImageCacheFileByUrl(String url) {
        return url != null && removeImageCacheFile(getImageCachePath(url));
    }

    public boolean removeImageCacheFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Downloads the URL into its cache file on a background thread. Data goes to a temporary
     * file first, so the cache never holds a partial picture.
     */
    public void downloadImageToCache(final String url, final ImageDownloaderCallback callback) {
        if (StringUtils.isBlank(url)) {
            postFail(callback, mContext.getString(R.string.error_no_image_or_image_type_is_not_correct));
            return;
        }
        ThreadPool.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                download(url, callback);
            }
        });
    }

    private void download(String url, final ImageDownloaderCallback callback) {
        final File target = new File(getImageCachePath(url));
        File tmpFile = new File(target.getAbsolutePath() + "." + UUID.randomUUID() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            Request request = new Request.Builder().url(url).build();
            Response response = HTTP_CLIENT.newCall(request).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful()) {
                body.close();
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            long total = body.contentLength();
            in = body.byteStream();
            out = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[8192];
            long downloaded = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                downloaded += n;
                if (total > 0) {
                    final int percent = (int) Math.min(100, downloaded * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(percent);
                            }
                        });
                    }
                }
            }
            out.flush();
            out.close();
            out = null;
            if (target.exists()) {
                target.delete();
            }
            if (!tmpFile.renameTo(target)) {
                throw new IOException("Unable to move download to " + target);
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(target.getAbsolutePath());
                }
            });
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "Download image failed: " + url, e);
            tmpFile.delete();
            postFail(callback, mContext.getString(R.string.error_network));
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private void postFail(final ImageDownloaderCallback callback, final String errorInfo) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(errorInfo);
            }
        });
    }

    private File getCacheDir() {
        File base = mContext.getExternalCacheDir();
        if (base == null) {
            base = mContext.getCacheDir();
        }
        File dir = new File(base, CACHE_DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String getExtension(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int dot = path.lastIndexOf('.');
        if (dot >= 0 && dot > path.lastIndexOf('/')) {
            String ext = path.substring(dot).toLowerCase();
            if (ext.equals(".jpg") || ext.equals(".jpeg") || ext.equals(".png")
                    || ext.equals(".gif") || ext.equals(".webp")) {
                return ext;
            }
        }
        return ".jpg";
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Both are guaranteed on every platform.
            throw new IllegalStateException(e);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
