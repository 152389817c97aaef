/*
 * Stand-in for the LeanCloud SDK's AVGeoPoint (the SDK is served by no registry): a latitude and
 * longitude pair, serialised by field name inside location messages.
 */
package com.avos.avoscloud;

/**
 * A point on the earth, in degrees.
 */
public class AVGeoPoint {

    private double latitude;
    private double longitude;

    public AVGeoPoint() {
    }

    public AVGeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "AVGeoPoint(" + latitude + ", " + longitude + ")";
    }
}
