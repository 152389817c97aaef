/* Stand-in for the AMap location SDK's internal GPS listener "e" (the SDK is served by no registry):
 * the fallback listener GpsLocationManager registers with a fixed 5 s interval and no distance. */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Message;

/**
 * Fallback GPS listener. It still passes fixes on when the request's minDistance holds the main
 * listener back; a fix both listeners receive is passed on once.
 */
class e implements LocationListener {

    private final GpsLocationManager mManager;

    e(GpsLocationManager manager) {
        mManager = manager;
    }

    @Override
    public void onLocationChanged(Location location) {
        sendFix(mManager, location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Converts the fix through the manager's engine and queues it on the manager's handler.
     */
    static void sendFix(GpsLocationManager manager, Location location) {
        if (manager.helper == null || manager.handler == null) {
            return;
        }
        AMapLocation aMapLocation = manager.helper.toAMapLocation(location);
        if (aMapLocation == null) {
            return;
        }
        Message msg = manager.handler.obtainMessage(a.MSG_LOCATION, aMapLocation);
        manager.handler.sendMessage(msg);
    }
}
