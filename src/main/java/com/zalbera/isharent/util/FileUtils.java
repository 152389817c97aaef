package com.zalbera.isharent.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * App folders on external storage (all under /sdcard/zalbera/) and file helpers.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    private static final String APP_DIR = "zalbera";
    private static final String CHAT_DIR = APP_DIR + "/chat/";
    private static final String TMP_DIR = APP_DIR + "/tmp/";
    private static final String GALLERY_SAVE_DIR = APP_DIR + "/pictures/";
    private static final String TMP_FILE_NAME = "camera_tmp.jpg";

    private FileUtils() {
    }

    /**
     * Returns the folder below external storage, creating it when missing. The result ends with
     * "/".
     */
    private static String getDir(String relativeDir) {
        File dir = new File(Environment.getExternalStorageDirectory(), relativeDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Local file of a chat attachment, named by the message id (or any unique id), e.g.
     * /sdcard/zalbera/chat/5fA3.... The file itself is not created.
     */
    public static String getChatFilePath(String id) {
        return getDir(CHAT_DIR) + id;
    }

    /**
     * The one scratch file the camera writes to; every call gives the same path.
     */
    public static String getTmpPath() {
        return getDir(TMP_DIR) + TMP_FILE_NAME;
    }

    /**
     * Folder where photos are saved for the user's gallery, ending with "/".
     */
    public static String getGallerySavePath() {
        return getDir(GALLERY_SAVE_DIR);
    }

    /**
     * Copies the file, replacing any existing target and creating its folders. Returns false when
     * the source is missing or the copy fails.
     */
    public static boolean copyFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            return writeStreamToFile(in, new File(destPath));
        } catch (IOException e) {
            Log.e(TAG, "Copy file failed: " + srcPath + " -> " + destPath, e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Writes the bitmap to the path, as PNG when the name ends in ".png" and as JPEG at quality
     * 90 otherwise. Folders are created as needed. Returns true when the file was written.
     */
    public static boolean saveBitmap2File(Bitmap bitmap, String path) {
        return saveBitmap2File(bitmap, path, 90);
    }

    /**
     * Same as saveBitmap2File(Bitmap, String) with the given JPEG quality (0 to 100); PNG ignores
     * it.
     */
    public static boolean saveBitmap2File(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean result = bitmap.compress(format, quality, out);
            out.flush();
            return result;
        } catch (IOException e) {
            Log.e(TAG, "Save bitmap failed: " + path, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Local file path for a picked Uri. A file Uri gives its path; a content Uri gives the media
     * store's DATA column, and when the provider has no such file the content is copied to a
     * scratch file whose path is returned. Null when the Uri cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String path = queryDataColumn(context, uri);
            if (path != null && new File(path).exists()) {
                return path;
            }
            return copyContentToTmpFile(context, uri);
        }
        return null;
    }

    private static String queryDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // Providers without a DATA column may throw instead of returning -1.
            Log.w(TAG, "No data column for " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyContentToTmpFile(Context context, Uri uri) {
        File target = new File(getDir(TMP_DIR) + RandomStringUtils.getRandomString(16));
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            return writeStreamToFile(in, target) ? target.getAbsolutePath() : null;
        } catch (IOException e) {
            Log.e(TAG, "Copy content failed: " + uri, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static boolean writeStreamToFile(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
