/* Stand-in for the AMap location SDK's internal GPS listener "f" (the SDK is served by no registry):
 * the main listener GpsLocationManager registers with the request's minTime and minDistance. */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.amap.api.location.core.AMapLocException;

/**
 * Main GPS listener: each fix becomes an AMapLocation, sent to the app through the manager's handler.
 */
class f implements LocationListener {

    private final GpsLocationManager mManager;

    f(GpsLocationManager manager) {
        mManager = manager;
    }

    @Override
    public void onLocationChanged(Location location) {
        e.sendFix(mManager, location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * With GPS switched off no fix can come: reported to the app as a failed location, the way
     * GpsLocationManager reports a refused request.
     */
    @Override
    public void onProviderDisabled(String provider) {
        if (mManager.handler != null) {
            AMapLocation loc = new AMapLocation(provider);
            loc.setAMapException(new AMapLocException("定位服务未开启"));
            mManager.handler.sendMessage(mManager.handler.obtainMessage(a.MSG_ERROR, loc));
        }
    }
}
