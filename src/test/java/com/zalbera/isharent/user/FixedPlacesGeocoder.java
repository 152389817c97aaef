/*
 * Replaces the platform Geocoder, in tests that opt in through Config shadows, with a fixed table
 * of four places. Reverse lookups measure each place with Location.distanceBetween, keep those in
 * range and order them by distance. Name lookups keep table order and filter by substring and a
 * bounding box. Both stop at maxResults, and neither ever calls a real geocoding service.
 */
package com.zalbera.isharent.user;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder for the map tests: it knows a few places in Beijing. A point gets the known places
 * within 2 km, nearest first (none farther out); a name gets the places whose name or address holds it.
 */
@Implements(Geocoder.class)
public class FixedPlacesGeocoder {

    /**
     * Package-visible so tests can compare list rows against the very Address objects the geocoder
     * returns.
     */
    static final Address WORKERS_STADIUM = place("工人体育场", "北京市朝阳区工人体育场北路", 39.9300, 116.4470);
    static final Address SANLITUN = place("三里屯太古里", "北京市朝阳区三里屯路19号", 39.9343, 116.4550);
    static final Address CHAOYANG_PARK = place("朝阳公园", "北京市朝阳区朝阳公园南路1号", 39.9440, 116.4780);
    static final Address ZHONGGUANCUN = place("中关村图书大厦", "北京市海淀区中关村大街68号", 39.9836, 116.3140);

    /**
     * Name searches walk this array in order, so their matches come out in this order.
     */
    private static final Address[] PLACES = {WORKERS_STADIUM, SANLITUN, CHAOYANG_PARK, ZHONGGUANCUN};

    private static Address place(String name, String line, double latitude, double longitude) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, line);
        a.setAdminArea("北京市");
        a.setLocality("北京市");
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        return a;
    }

    /**
     * distanceBetween writes the distance in metres into d[0]; the result has float precision.
     */
    private static float metres(Address a, double latitude, double longitude) {
        float[] d = new float[1];
        Location.distanceBetween(latitude, longitude, a.getLatitude(), a.getLongitude(), d);
        return d[0];
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> out = new ArrayList<>();
        for (Address a : PLACES) {
            // The cutoff is inclusive. Example: a fix at 39.9301, 116.4472 is about 20 m from the
            // stadium, about 810 m from the shopping centre and about 3 km from the park, so only
            // the first two pass.
            if (metres(a, latitude, longitude) <= 2000) {
                out.add(a);
            }
        }
        // Ascending distance, so the nearest place comes first.
        out.sort(Comparator.comparingDouble(a -> metres(a, latitude, longitude)));
        // Caps the list at maxResults; when nothing lies within 2000 m the result is an empty
        // list.
        return out.subList(0, Math.min(maxResults, out.size()));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        // Delegates with the whole globe as its box, so only the name filter applies.
        return getFromLocationName(name, maxResults, -90, -180, 90, 180);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults, double lowerLeftLatitude,
                                                double lowerLeftLongitude, double upperRightLatitude,
                                                double upperRightLongitude) {
        List<Address> out = new ArrayList<>();
        for (Address a : PLACES) {
            // contains is a case-sensitive substring match on the name or the first address line;
            // the box bounds are inclusive, and the size check stops adding once maxResults places
            // are taken.
            if ((a.getFeatureName().contains(name) || a.getAddressLine(0).contains(name))
                    && a.getLatitude() >= lowerLeftLatitude && a.getLatitude() <= upperRightLatitude
                    && a.getLongitude() >= lowerLeftLongitude && a.getLongitude() <= upperRightLongitude
                    && out.size() < maxResults) {
                out.add(a);
            }
        }
        return out;
    }
}
