/* Stand-in for the AMap location SDK's LocationProviderProxy (the SDK is served by no registry): the
 * provider names a request may name. */
package com.amap.api.location;

/**
 * Provider names for {@link LocationManagerProxy#requestLocationData}.
 */
public class LocationProviderProxy {

    /** AMap's mixed network location ("lbs"). */
    public static final String AMapNetwork = "lbs";
    /** The device's GPS. */
    public static final String GPS = "gps";

    private LocationProviderProxy() {
    }
}
