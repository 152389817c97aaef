/* Stand-in for the AMap 2D map SDK's Projection (the SDK is served by no registry): converts between
 * points of the map view and coordinates for the current camera (Web Mercator, 256 dp tiles). */
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

/**
 * Screen/coordinate conversion for one camera and view size, the camera centre being the view centre.
 */
public final class Projection {

    private static final double MAX_LATITUDE = 85.0511287798D;

    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;
    private final double mWorldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mWorldSize = 256.0D * density * Math.pow(2.0D, camera.zoom);
    }

    public Point toScreenLocation(LatLng latLng) {
        double x = worldX(latLng.longitude) - worldX(mCamera.target.longitude) + mWidth / 2.0D;
        double y = worldY(latLng.latitude) - worldY(mCamera.target.latitude) + mHeight / 2.0D;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = worldX(mCamera.target.longitude) + point.x - mWidth / 2.0D;
        double y = worldY(mCamera.target.latitude) + point.y - mHeight / 2.0D;
        double longitude = x / mWorldSize * 360.0D - 180.0D;
        double n = Math.PI - 2.0D * Math.PI * y / mWorldSize;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)), longitude);
    }

    private double worldX(double longitude) {
        return (longitude + 180.0D) / 360.0D * mWorldSize;
    }

    private double worldY(double latitude) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(clamped));
        return (0.5D - Math.log((1.0D + sin) / (1.0D - sin)) / (4.0D * Math.PI)) * mWorldSize;
    }
}
