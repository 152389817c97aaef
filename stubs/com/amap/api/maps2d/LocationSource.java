/* Stand-in for the AMap 2D map SDK's LocationSource (the SDK is served by no registry): the source
 * of "my location" an AMap activates while my-location is enabled. */
package com.amap.api.maps2d;

import android.location.Location;

/**
 * Supplies the map's own location. The map calls activate when my-location is enabled and
 * deactivate when it is disabled or the map is destroyed.
 */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    /**
     * Takes the fixes of the source while it is active.
     */
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
