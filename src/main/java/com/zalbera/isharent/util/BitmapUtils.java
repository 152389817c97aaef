package com.zalbera.isharent.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding, scaling and orientation helpers, plus a small in-memory hand-over cache that
 * lets a list pass an already loaded cover to the screen it opens (saveToMemory, then
 * getAndRemoveFromMemory on the other side).
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    private static BitmapUtils sInstance;

    private final LruCache<String, Bitmap> mMemoryCache;

    private BitmapUtils() {
        // An eighth of the heap, counted in KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
            }
        };
    }

    /**
     * One cache for the whole process; the context is not kept.
     */
    public static synchronized BitmapUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BitmapUtils();
        }
        return sInstance;
    }

    /**
     * Keeps the bitmap under the key until it is taken or evicted. Null keys or bitmaps are
     * ignored.
     */
    public void saveToMemory(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Returns the bitmap saved under the key and removes it, or null when there is none.
     */
    public Bitmap getAndRemoveFromMemory(String key) {
        if (key == null) {
            return null;
        }
        return mMemoryCache.remove(key);
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable is drawn into a new bitmap of its
     * intrinsic size (or its bounds when it has none). Null gives null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            width = drawable.getBounds().width();
            height = drawable.getBounds().height();
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        android.graphics.Rect oldBounds = new android.graphics.Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }

    /**
     * New bitmap of the same size with the colour filled behind the given one, so transparent
     * parts show the colour (share thumbnails must not be transparent). Null gives null.
     */
    public static Bitmap drawBg4Bitmap(int color, Bitmap orginBitmap) {
        if (orginBitmap == null) {
            return null;
        }
        Paint paint = new Paint();
        paint.setColor(color);
        Bitmap bitmap = Bitmap.createBitmap(orginBitmap.getWidth(), orginBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, orginBitmap.getWidth(), orginBitmap.getHeight(), paint);
        canvas.drawBitmap(orginBitmap, 0, 0, paint);
        return bitmap;
    }

    /**
     * Scales the bitmap down, keeping its aspect ratio, so it fits within maxWidth x maxHeight.
     * A bitmap that already fits is returned as is. Throws NullPointerException for null.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return bitmap;
        }
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Decodes the file with the largest power-of-two subsampling that still keeps both sides at
     * least reqWidth x reqHeight. Null when the path is null or the file cannot be decoded, also
     * when memory runs out.
     */
    public static Bitmap getBitmapFromFileWithRequiredSize(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Out of memory when decoding " + path, e);
            return null;
        }
    }

    /**
     * Same as getBitmapFromFileWithRequiredSize for a content or file Uri. Null when the data
     * cannot be decoded; throws IOException when the Uri cannot be opened.
     */
    public static Bitmap getBitmapFromUriWithRequiredSize(Context context, Uri uri, int reqWidth,
                                                          int reqHeight) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = openStream(resolver, uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        in = openStream(resolver, uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Out of memory when decoding " + uri, e);
            return null;
        } finally {
            in.close();
        }
    }

    private static InputStream openStream(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("Unable to open " + uri);
        }
        return in;
    }

    /**
     * Largest power of two that keeps the decoded size at least reqWidth x reqHeight, e.g. a
     * 4000 x 3000 image for 1080 x 1080 gives 2 (2000 x 1500). Required sizes of 0 or less
     * give 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while ((width / (inSampleSize * 2)) >= reqWidth && (height / (inSampleSize * 2)) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Clockwise rotation (0, 90, 180 or 270) recorded in the file's EXIF orientation; 0 when the
     * file has none or cannot be read.
     */
    public static int getBitmapDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.w(TAG, "Unable to read exif of " + path, e);
            return 0;
        }
    }

    /**
     * Rotation of the image behind a Uri: a file Uri reads the file's EXIF, a media Uri reads the
     * media store's orientation column, falling back to the EXIF of its file. 0 when none is
     * known.
     */
    public static int getBitmapDegree(ContentResolver resolver, Uri uri) throws IOException {
        if (uri == null) {
            return 0;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return getBitmapDegree(uri.getPath());
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int orientationIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                if (orientationIndex >= 0 && !cursor.isNull(orientationIndex)) {
                    return cursor.getInt(orientationIndex);
                }
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0 && !cursor.isNull(dataIndex)) {
                    return getBitmapDegree(cursor.getString(dataIndex));
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Unable to query " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Pixel size {width, height} of the image file, read from its header only; {0, 0} when it
     * cannot be decoded.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }
}
