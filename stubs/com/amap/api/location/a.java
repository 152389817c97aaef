/* Stand-in for the AMap location SDK's internal request engine, class "a" with its main-thread
 * handler "a.a_2" (the SDK is served by no registry). One engine serves one AMapLocationListener:
 * it runs a GpsLocationManager, turns android fixes into AMapLocations (address parts from
 * android.location.Geocoder) and hands them to the listener on the main thread. */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.amap.api.services.geocoder.RegeocodeAddress;

import java.io.IOException;
import java.util.List;

/**
 * Location engine behind one {@link LocationManagerProxy#requestLocationData} call. A negative
 * minTime asks for a single fix: the engine stops after handing on the first answer.
 */
class a {

    private static final String TAG = "AMapLocation";

    /** Message what for a fix, obj is the AMapLocation. */
    static final int MSG_LOCATION = 1;
    /** Message what for an error, obj is an AMapLocation carrying the exception (see GpsLocationManager). */
    static final int MSG_ERROR = 100;

    private final Context mContext;
    private final AMapLocationListener mListener;
    private final long mMinTime;
    private final float mMinDistance;
    private final boolean mOnce;
    private final a_2 mHandler;
    private final GpsLocationManager mGpsLocationManager;
    private final Geocoder mGeocoder;

    /** The last fix passed on, so the second GPS listener does not repeat the same fix. */
    private Location mLastFix;
    private volatile boolean mStopped = false;
    private boolean mStarted = false;
    /** Whether the GPS engine is running, false after it reports it stopped. */
    private boolean mGpsRunning = false;

    /**
     * elapsedRealtime of the last satellite report with at least 3 satellites used in the fix, 0
     * before any (written by GpsLocationManager).
     */
    long i = 0;

    a(Context context, LocationManager locationManager, AMapLocationListener listener,
      long minTime, float minDistance) {
        mContext = context;
        mListener = listener;
        mOnce = minTime < 0;
        mMinTime = minTime < 0 ? 0 : minTime;
        mMinDistance = minDistance < 0 ? 0 : minDistance;
        mHandler = new a_2(this);
        mGeocoder = new Geocoder(context);
        mGpsLocationManager = new GpsLocationManager(context, locationManager, mHandler, this);
    }

    AMapLocationListener getListener() {
        return mListener;
    }

    boolean isStopped() {
        return mStopped;
    }

    /**
     * Registers the GPS listeners; callbacks arrive on the main looper.
     */
    synchronized void start() {
        if (mStarted || mStopped) {
            return;
        }
        mStarted = true;
        mGpsRunning = true;
        mGpsLocationManager.startLocating(mMinTime, mMinDistance);
    }

    /**
     * Removes the GPS listeners and drops answers not yet handed on. Safe to call more than once.
     */
    synchronized void stop() {
        if (mStopped) {
            return;
        }
        mStopped = true;
        mHandler.removeCallbacksAndMessages(null);
        if (mStarted) {
            try {
                mGpsLocationManager.stopLocating();
            } catch (RuntimeException e) {
                Log.w(TAG, "stopping GPS failed: " + e);
            }
            mGpsLocationManager.reset();
        }
        mGpsRunning = false;
    }

    /**
     * Records whether GPS is running. When it stops the last fix is forgotten, so the first fix
     * after a restart is never taken for a repeat.
     */
    void b(boolean gpsRunning) {
        mGpsRunning = gpsRunning;
        if (!gpsRunning) {
            mLastFix = null;
        }
    }

    /**
     * Turns an android fix into an AMapLocation with its address parts, or returns null when the
     * engine is stopped or the fix was already passed on (both GPS listeners receive each fix).
     */
    AMapLocation toAMapLocation(Location location) {
        if (mStopped || location == null) {
            return null;
        }
        if (isSameFix(mLastFix, location)) {
            return null;
        }
        mLastFix = new Location(location);
        mGpsRunning = true;

        AMapLocation aMapLocation = new AMapLocation(location);
        fillAddress(aMapLocation);
        return aMapLocation;
    }

    /**
     * Province, city, district, street, country and address from the Geocoder; all stay null when
     * it has nothing for the point.
     */
    private void fillAddress(AMapLocation aMapLocation) {
        if (!Geocoder.isPresent()) {
            return;
        }
        List<Address> addresses;
        try {
            addresses = mGeocoder.getFromLocation(aMapLocation.getLatitude(), aMapLocation.getLongitude(), 1);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "reverse geocoding failed: " + e);
            return;
        }
        if (addresses == null || addresses.isEmpty()) {
            return;
        }
        Address address = addresses.get(0);
        aMapLocation.setCountry(address.getCountryName());
        aMapLocation.setProvince(address.getAdminArea());
        aMapLocation.setCity(address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
        aMapLocation.setDistrict(address.getSubLocality());
        aMapLocation.setStreet(address.getThoroughfare());
        aMapLocation.setAddress(RegeocodeAddress.fromAddress(address).getFormatAddress());
    }

    private static boolean isSameFix(Location last, Location location) {
        return last != null
                && last.getTime() == location.getTime()
                && last.getElapsedRealtimeNanos() == location.getElapsedRealtimeNanos()
                && last.getLatitude() == location.getLatitude()
                && last.getLongitude() == location.getLongitude()
                && equalsOrNull(last.getProvider(), location.getProvider());
    }

    private static boolean equalsOrNull(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Hands one answer to the listener on the main thread; a single-fix request stops first.
     */
    private void deliver(AMapLocation location) {
        if (mStopped) {
            return;
        }
        if (mOnce) {
            stop();
        }
        mListener.onLocationChanged(location);
    }

    /**
     * Main-thread handler: what {@link #MSG_LOCATION} carries a fix, what {@link #MSG_ERROR} an
     * AMapLocation holding the error. Both go to the engine's AMapLocationListener.
     */
    static class a_2 extends Handler {

        private final a mEngine;

        a_2(a engine) {
            super(Looper.getMainLooper());
            mEngine = engine;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOCATION:
                case MSG_ERROR:
                    if (msg.obj instanceof AMapLocation) {
                        mEngine.deliver((AMapLocation) msg.obj);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
