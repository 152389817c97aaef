/* Stand-in for the AMap location SDK's internal GpsStatus listener "g" (the SDK is served by no
 * registry): forwards GPS status events to GpsLocationManager. */
package com.amap.api.location;

import android.location.GpsStatus;
import android.util.Log;

/**
 * Passes each GPS status event, with the current GpsStatus for satellite reports, to the
 * manager's onGpsStatus(int, GpsStatus).
 */
class g implements GpsStatus.Listener {

    private static final String TAG = "AMapLocation";

    private final GpsLocationManager mManager;

    g(GpsLocationManager manager) {
        mManager = manager;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        GpsStatus status = null;
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            try {
                status = mManager.locationManager.getGpsStatus(null);
            } catch (RuntimeException e) {
                Log.w(TAG, "no GPS status: " + e);
            }
            if (status == null) {
                return;
            }
        }
        mManager.onGpsStatus(event, status);
    }
}
