/* Stand-in for the AMap location SDK's LocationManagerProxy (the SDK is served by no registry):
 * requests run a GpsLocationManager over android.location.LocationManager ("gps" provider) and
 * answer the AMapLocationListener on the main thread. */
package com.amap.api.location;

import android.content.Context;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of location requests. Each {@link #getInstance} call returns its own proxy, so
 * destroying one caller's proxy leaves other callers' requests running.
 */
public class LocationManagerProxy {

    public static final String GPS_PROVIDER = LocationManager.GPS_PROVIDER;
    public static final String NETWORK_PROVIDER = LocationManager.NETWORK_PROVIDER;

    private final Context mContext;
    private final LocationManager mLocationManager;
    /** One engine per listener; a new request for the same listener replaces the old one. */
    private final Map<AMapLocationListener, a> mRequests = new LinkedHashMap<AMapLocationListener, a>();
    private boolean mGpsEnable = true;

    private LocationManagerProxy(Context context) {
        Context appContext = context.getApplicationContext();
        mContext = appContext != null ? appContext : context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * Starts delivering fixes to the listener. Every provider ("lbs" or "gps") is served by the
     * device GPS. A negative minTime asks for one answer only; the request then ends by itself.
     * May be called from any thread; the listener is always called on the main thread.
     */
    public void requestLocationData(String provider, long minTime, float minDistance,
                                    AMapLocationListener listener) {
        if (listener == null || mLocationManager == null) {
            return;
        }
        a engine;
        synchronized (mRequests) {
            purgeFinished();
            a old = mRequests.remove(listener);
            if (old != null) {
                old.stop();
            }
            engine = new a(mContext, mLocationManager, listener, minTime, minDistance);
            mRequests.put(listener, engine);
        }
        engine.start();
    }

    /**
     * Stops the requests of this listener; answers not yet delivered are dropped.
     */
    public void removeUpdates(AMapLocationListener listener) {
        a engine;
        synchronized (mRequests) {
            engine = mRequests.remove(listener);
        }
        if (engine != null) {
            engine.stop();
        }
    }

    /**
     * GPS is the only source of this proxy; the flag is kept for callers that read it back.
     */
    public void setGpsEnable(boolean enable) {
        mGpsEnable = enable;
    }

    public boolean isGpsEnable() {
        return mGpsEnable;
    }

    /**
     * Stops every request of this proxy. The proxy may be used again afterwards.
     */
    public void destroy() {
        List<a> engines;
        synchronized (mRequests) {
            engines = new ArrayList<a>(mRequests.values());
            mRequests.clear();
        }
        for (a engine : engines) {
            engine.stop();
        }
    }

    /**
     * Old spelling of {@link #destroy()}.
     */
    @Deprecated
    public void destory() {
        destroy();
    }

    private void purgeFinished() {
        Iterator<a> iterator = mRequests.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isStopped()) {
                iterator.remove();
            }
        }
    }
}
