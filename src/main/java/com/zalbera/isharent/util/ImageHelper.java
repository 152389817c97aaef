package com.zalbera.isharent.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Image URL and file helpers for loading pictures with Picasso and preparing photos for upload.
 */
public class ImageHelper {
    private static final String TAG = "ImageHelper";

    /**
     * JPEG quality of compressed chat photos.
     */
    private static final int COMPRESS_QUALITY = 80;

    private ImageHelper() {
    }

    /**
     * URL to load for a user avatar. The image host serves pictures at the URL it returned on
     * upload, so the URL is used as given; null or blank gives null, which Picasso treats as "no
     * image" and shows the placeholder (an empty string would make Picasso throw).
     */
    public static String getUserAvatarThumb(String url) {
        return toLoadableUrl(url);
    }

    /**
     * URL to load for an item cover or item photo; same rules as getUserAvatarThumb.
     */
    public static String getItemCoverThumb(String url) {
        return toLoadableUrl(url);
    }

    /**
     * URL to load for a special collection header or banner; same rules as getUserAvatarThumb.
     */
    public static String getScHeaderThumb(String url) {
        return toLoadableUrl(url);
    }

    /**
     * URL to load for an online activity header; same rules as getUserAvatarThumb.
     */
    public static String getOnlineActivityHeaderThumb(String url) {
        return toLoadableUrl(url);
    }

    private static String toLoadableUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return null;
        }
        return url.trim();
    }

    /**
     * New JPEG file name from the current time plus a random part, e.g.
     * "IMG_20150707_183000_a8Kq.jpg", so two pictures taken in the same second still differ.
     */
    public static String generateImageFileName() {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return "IMG_" + time + "_" + RandomStringUtils.getRandomString(4) + ".jpg";
    }

    /**
     * Writes a copy of the photo at srcPath to destPath as a JPEG no larger than
     * Constants.MAX_PHOTO_SIZE on either side, turned upright by its EXIF rotation. Returns false
     * when the source cannot be decoded or the file cannot be written.
     */
    public static boolean compressImage(String srcPath, String destPath) {
        int maxSize = Constants.MAX_PHOTO_SIZE;
        Bitmap bitmap = BitmapUtils.getBitmapFromFileWithRequiredSize(srcPath, maxSize, maxSize);
        if (bitmap == null) {
            Log.e(TAG, "Unable to decode image: " + srcPath);
            return false;
        }
        try {
            int degree = BitmapUtils.getBitmapDegree(srcPath);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float scale = Math.min(1f, Math.min((float) maxSize / width, (float) maxSize / height));
            if (degree != 0 || scale < 1f) {
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                matrix.postRotate(degree);
                Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                if (transformed != bitmap) {
                    bitmap.recycle();
                    bitmap = transformed;
                }
            }
            return FileUtils.saveBitmap2File(bitmap, destPath, COMPRESS_QUALITY);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Out of memory when compressing " + srcPath, e);
            return false;
        }
    }
}
