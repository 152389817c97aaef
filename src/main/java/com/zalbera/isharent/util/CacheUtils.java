package com.zalbera.isharent.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Small string cache for API responses kept as JSON, e.g. "cache_my_address_info" or
 * "cache_user_info42". Each key is one UTF-8 file under the app's cache directory, so the system
 * may drop entries under storage pressure and "clear cache" in the settings removes them too;
 * callers treat a missing entry as "load from the server".
 */
public class CacheUtils {
    private static final String TAG = "CacheUtils";
    private static final String CACHE_DIR_NAME = "data_cache";

    private static CacheUtils sInstance;

    private final Context mContext;

    private CacheUtils(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized CacheUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CacheUtils(context);
        }
        return sInstance;
    }

    /**
     * The directory is looked up on every call because clearing the cache may delete it.
     */
    private File getCacheDir() {
        File dir = new File(mContext.getCacheDir(), CACHE_DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private File getCacheFile(String key) {
        String fileName;
        try {
            fileName = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            fileName = key;
        }
        return new File(getCacheDir(), fileName);
    }

    /**
     * Returns the cached text, or null when the key has no entry or it cannot be read.
     */
    public synchronized String get(String key) {
        File file = getCacheFile(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Read cache failed: " + key, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Replaces the entry for the key; a null value removes it.
     */
    public synchronized void set(String key, String value) {
        File file = getCacheFile(key);
        if (value == null) {
            file.delete();
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value.getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "Write cache failed: " + key, e);
            closeQuietly(out);
            out = null;
            file.delete();
        } finally {
            closeQuietly(out);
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
