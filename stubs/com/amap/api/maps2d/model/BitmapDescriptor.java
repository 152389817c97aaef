/* Stand-in for the AMap 2D map SDK's BitmapDescriptor (the SDK is served by no registry): the image
 * of a marker icon. */
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

/**
 * A marker icon. The default marker has no bitmap, only a hue.
 */
public final class BitmapDescriptor {

    private final Bitmap mBitmap;
    private final float mHue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        mBitmap = bitmap;
        mHue = hue;
    }

    /**
     * The icon image, null for the default marker.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getWidth() {
        return mBitmap != null ? mBitmap.getWidth() : 0;
    }

    public int getHeight() {
        return mBitmap != null ? mBitmap.getHeight() : 0;
    }

    /**
     * Hue of the default marker, in degrees.
     */
    public float getHue() {
        return mHue;
    }
}
