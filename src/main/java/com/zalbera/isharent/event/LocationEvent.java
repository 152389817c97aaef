/*
 * Holds one location fix: the country, province and city names and the coordinates, each set
 * separately.
 */
package com.zalbera.isharent.event;

/**
 * A location fix, posted sticky by LocationService.
 */
public class LocationEvent {
    private String country;
    private String province;
    private String city;
    /**
     * Primitive doubles, unlike UserInfo's boxed ones. An event whose coordinates were never set
     * reads 0.0, 0.0 instead of null, so it cannot be told apart from a real fix at that point.
     */
    private double latitude;
    private double longitude;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
