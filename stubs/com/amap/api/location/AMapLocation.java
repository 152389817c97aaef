/* Stand-in for the AMap location SDK's AMapLocation (the SDK is served by no registry): an
 * android.location.Location with the administrative address fields and the error of the fix. */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/**
 * A location fix with its address parts (filled by reverse geocoding, empty when unknown) and its
 * error; a fix without error carries an AMapLocException whose code is 0.
 */
public class AMapLocation extends Location {

    private String mCountry;
    private String mProvince;
    private String mCity;
    private String mDistrict;
    private String mStreet;
    private String mAddress;
    private AMapLocException mAMapException = new AMapLocException();

    public AMapLocation(String provider) {
        super(provider);
    }

    /**
     * Copies position, accuracy, time, provider and extras of the given location.
     */
    public AMapLocation(Location location) {
        super(location);
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public String getProvince() {
        return mProvince;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public void setDistrict(String district) {
        mDistrict = district;
    }

    public String getStreet() {
        return mStreet;
    }

    public void setStreet(String street) {
        mStreet = street;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public AMapLocException getAMapException() {
        return mAMapException;
    }

    /**
     * A null exception is stored as "no error".
     */
    public void setAMapException(AMapLocException exception) {
        mAMapException = exception != null ? exception : new AMapLocException();
    }

    @Override
    public String toString() {
        return "AMapLocation[" + getProvider() + " " + getLatitude() + "," + getLongitude()
                + " acc=" + getAccuracy() + " " + mProvince + " " + mCity + " " + mDistrict + " "
                + mAddress + " error=" + mAMapException.getErrorCode() + "]";
    }
}
