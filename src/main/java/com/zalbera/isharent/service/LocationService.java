/*
 * Gets the device location through the AMap location proxy on a thread-pool thread and publishes
 * it on the default EventBus, as a sticky LocationEvent on success or as a LocationErrorEvent on
 * failure. asyncRequestLocationUpdate first reads the last published event and its time under the
 * LocationService monitor. If that event is younger than MIN_REFRESH_INTERVAL it is posted again
 * without a new request; otherwise a fresh LocationListener is registered. On a successful fix the
 * listener stores the new event and time under the same monitor, passes the coordinates to
 * UserService, and then posts the event.
 */
package com.zalbera.isharent.service;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.zalbera.isharent.event.LocationErrorEvent;
import com.zalbera.isharent.event.LocationEvent;
import com.zalbera.isharent.util.ThreadPool;

import de.greenrobot.event.EventBus;

public class LocationService {

    private static final String TAG = "LocationService";
    // a cached location younger than this is reposted instead of requesting a new one
    private static final long MIN_REFRESH_INTERVAL = 5 * 60 * 1000;

    /**
     * Created when the class loads; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static LocationService ourInstance = new LocationService();
    /**
     * Obtained from the context of the first call and reused by every later call.
     */
    private LocationManagerProxy mLocationManagerProxy;
    /**
     * Last successful fix and its wall-clock time in milliseconds; both are null until the first
     * success and are always written and read together under the LocationService monitor.
     */
    private LocationEvent lastEvent;
    private Long lastEventTime;

    public static LocationService getInstance() {
        return ourInstance;
    }

    private LocationService() {

    }

    public void asyncRequestLocationUpdate(final Context context) {
        if (mLocationManagerProxy == null) {
            mLocationManagerProxy = LocationManagerProxy.getInstance(context);
        }
        ThreadPool.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                final LocationEvent cachedEvent;
                final Long cachedEventTime;
                // Copying both fields under one lock keeps the event and its timestamp from
                // different fixes from being mixed when the listener writes at the same time.
                synchronized (LocationService.this) {
                    cachedEvent = lastEvent;
                    cachedEventTime = lastEventTime;
                }
                // The null check short-circuits, so cachedEventTime is never unboxed while null;
                // with a 300000 ms interval, a fix stored 200000 ms ago is reposted and one stored
                // 300000 ms ago triggers a new request.
                if (cachedEvent == null || System.currentTimeMillis() - cachedEventTime >= MIN_REFRESH_INTERVAL) {
                    mLocationManagerProxy.setGpsEnable(true);
                    // Each request gets its own listener carrying the caller's context, which it
                    // later uses to reach UserService.
                    mLocationManagerProxy.requestLocationData(
                            "lbs", -1, 5000, new LocationListener(context));
                } else {
                    // Posted sticky so subscribers that register after this call still receive the
                    // cached location.
                    EventBus.getDefault().postSticky(cachedEvent);
                }
            }
        });
    }

    /**
     * An inner class rather than a static one, so it can lock on the outer instance and write its
     * cache fields.
     */
    class LocationListener implements AMapLocationListener {

        private Context context;

        public LocationListener(Context context) {
            this.context = context;
        }

        /**
         * The platform Location callbacks are left empty; only the AMapLocation overload below
         * handles results.
         */
        @Override
        public void onLocationChanged(Location location) {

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

        @Override
        public void onLocationChanged(AMapLocation location) {
            // Error code 0 marks success; a null location or any nonzero code takes the error
            // branch.
            if (location != null && location.getAMapException().getErrorCode() == 0) {
                LocationEvent event = new LocationEvent();
                event.setCountry(location.getCountry());
                event.setCity(location.getCity());
                event.setLatitude(location.getLatitude());
                event.setLongitude(location.getLongitude());
                event.setProvince(location.getProvince());
                synchronized (LocationService.this) {
                    lastEvent = event;
                    lastEventTime = System.currentTimeMillis();
                }
                // The user's stored coordinates are updated before the event goes out.
                UserService.getInstance(context).updateLocalUserLocation(location.getLongitude(), location.getLatitude());
                EventBus.getDefault().postSticky(event);
            } else {
                Log.e(TAG, "Location not found");
                LocationErrorEvent event = new LocationErrorEvent();
                // For a null location the error event is posted with its code and message left
                // unset.
                if (location != null) {
                    event.setCode(location.getAMapException().getErrorCode());
                    event.setError(location.getAMapException().getErrorMessage());
                }
                // Unlike success, the error is posted non-sticky, so only subscribers registered
                // right now see it.
                EventBus.getDefault().post(event);
            }
        }
    }
}
