/* Stand-in for the AMap search SDK's PoiItem (the SDK is served by no registry): one place found by
 * a PoiSearch. */
package com.amap.api.services.core;

/**
 * A place: title (its name), snippet (its address), position and, for a nearby search, its
 * distance from the search centre in metres (-1 when unknown).
 */
public class PoiItem {

    private final String mPoiId;
    private final LatLonPoint mLatLonPoint;
    private final String mTitle;
    private final String mSnippet;
    private int mDistance = -1;

    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
        mPoiId = poiId;
        mLatLonPoint = latLonPoint;
        mTitle = title;
        mSnippet = snippet;
    }

    public String getPoiId() {
        return mPoiId;
    }

    public LatLonPoint getLatLonPoint() {
        return mLatLonPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public int getDistance() {
        return mDistance;
    }

    public void setDistance(int distance) {
        mDistance = distance;
    }

    @Override
    public String toString() {
        return mTitle;
    }
}
