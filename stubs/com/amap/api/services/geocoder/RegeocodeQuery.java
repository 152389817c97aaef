/* Stand-in for the AMap search SDK's RegeocodeQuery (the SDK is served by no registry): a reverse
 * geocoding request for GeocodeSearch. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Point to reverse geocode, search radius in metres and coordinate type (GeocodeSearch.AMAP or GPS).
 */
public class RegeocodeQuery {

    private LatLonPoint mPoint;
    private float mRadius;
    private String mLatLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        mPoint = point;
        mRadius = radius;
        mLatLonType = latLonType;
    }

    public LatLonPoint getPoint() {
        return mPoint;
    }

    public void setPoint(LatLonPoint point) {
        mPoint = point;
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    public String getLatLonType() {
        return mLatLonType;
    }

    public void setLatLonType(String latLonType) {
        mLatLonType = latLonType;
    }
}
