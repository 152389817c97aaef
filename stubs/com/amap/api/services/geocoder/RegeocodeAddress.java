/* Stand-in for the AMap search SDK's RegeocodeAddress (the SDK is served by no registry): the address
 * a reverse geocoding found, built from an android.location.Address. */
package com.amap.api.services.geocoder;

import android.location.Address;

/**
 * Formatted address and its administrative parts; a part the Geocoder did not give stays null.
 */
public class RegeocodeAddress {

    private String mFormatAddress;
    private String mProvince;
    private String mCity;
    private String mDistrict;
    private String mTownship;

    public RegeocodeAddress() {
    }

    /**
     * Province from the admin area, city from the locality (else the sub-admin area), district from
     * the sub-locality, township from the thoroughfare; the formatted address is the address lines
     * joined, or the parts from province down when the Address has no lines.
     */
    public static RegeocodeAddress fromAddress(Address address) {
        RegeocodeAddress result = new RegeocodeAddress();
        result.mProvince = address.getAdminArea();
        result.mCity = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
        result.mDistrict = address.getSubLocality();
        result.mTownship = address.getThoroughfare();
        result.mFormatAddress = format(address);
        return result;
    }

    private static String format(Address address) {
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index <= address.getMaxAddressLineIndex(); index++) {
            String line = address.getAddressLine(index);
            if (line != null && line.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(line);
            }
        }
        if (sb.length() == 0) {
            String[] parts = {address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                    address.getThoroughfare(), address.getSubThoroughfare(), address.getFeatureName()};
            String previous = null;
            for (String part : parts) {
                if (part != null && part.length() > 0 && !part.equals(previous)) {
                    sb.append(part);
                    previous = part;
                }
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }

    public void setFormatAddress(String formatAddress) {
        mFormatAddress = formatAddress;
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

    public String getTownship() {
        return mTownship;
    }

    public void setTownship(String township) {
        mTownship = township;
    }
}
