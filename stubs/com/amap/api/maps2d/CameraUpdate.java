/* Stand-in for the AMap 2D map SDK's CameraUpdate (the SDK is served by no registry): a camera move
 * made by CameraUpdateFactory and applied by AMap.moveCamera / animateCamera. */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

/**
 * A change of the camera, computed from the current camera when applied.
 */
public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /**
     * The camera after this update, before the map clamps the zoom to its range.
     */
    abstract CameraPosition apply(CameraPosition current);
}
