/* Stand-in for the AMap location SDK's AMapLocationListener (the SDK is served by no registry): the
 * callback a LocationManagerProxy request answers on the main thread. */
package com.amap.api.location;

import android.location.LocationListener;

/**
 * Receives the fixes (and errors) of a {@link LocationManagerProxy#requestLocationData} request.
 */
public interface AMapLocationListener extends LocationListener {

    /**
     * A fix, or an error when {@code location.getAMapException().getErrorCode()} is not 0.
     */
    void onLocationChanged(AMapLocation location);
}
