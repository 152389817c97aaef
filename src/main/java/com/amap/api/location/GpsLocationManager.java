/*
 * Requests GPS fixes from Android's LocationManager. startLocating registers two update listeners
 * on the context's main looper, one with the caller's time and distance limits and one fixed at 5
 * s and 0 m, plus a satellite-status listener; stopLocating removes the same three. Errors while
 * registering are not thrown but sent to the handler as a failure message. onGpsStatus handles
 * status events: it records a timestamp in helper when enough satellites are in use, and it calls
 * helper.b(false) when GPS stops.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

import java.util.Iterator;

public class GpsLocationManager {

    public LocationManager locationManager = null;
    LocationListener fallbackListener = new e(this);
    LocationListener locationListener = new f(this);
    a.a_2 handler = null;
    Context context = null;
    a helper = null;
    private final GpsStatus.Listener gpsStatusListener = new g(this);

	GpsLocationManager(Context context, LocationManager locationManager, a.a_2 handler, a helper) {
        this.context = context;
        this.locationManager = locationManager;
        this.helper = helper;
        this.handler = handler;
    }

	void startLocating(long minTime, float minDistance) {
		try{
			// Updates are delivered on the context's main looper, whichever thread calls this;
			// Looper.prepare only gives the calling thread its own looper if it has none.
			Looper looper = this.context.getMainLooper();
            if (Looper.myLooper() == null)
                Looper.prepare();
            try {
                this.locationManager.addGpsStatusListener(this.gpsStatusListener);
            } catch (UnsupportedOperationException e) {
                // GpsStatus is refused from API 31 on; locating goes on without satellite reports.
            }
            // If this first request throws, the fallback request below is never made and the
            // failure path runs instead.
            this.locationManager.requestLocationUpdates("gps", minTime,
                        minDistance, this.locationListener, looper);
            // Second listener with a fixed 5 s interval
            this.locationManager.requestLocationUpdates("gps", 5000L,
            		0.0F, this.fallbackListener, looper);
		}catch(SecurityException e){		
			// A SecurityException, raised when location permission is missing, is reported without
			// printing a stack trace.
			sendLocatingFailure();
		}catch(Throwable e){
			e.printStackTrace();
			sendLocatingFailure();
		}
	}

	// A failure is reported as a message with what 100 carrying an AMapLocation with provider
	// "gps" and an exception set. Nothing is sent when handler is null.
	private void sendLocatingFailure() {
		Message msg = new Message();
		AMapLocation loc = new AMapLocation("");
		loc.setAMapException(new AMapLocException("获取基站/WiFi信息为空或失败"));
		loc.setProvider("gps");
		msg.obj = loc;
		msg.what = 100;
		if(this.handler!=null){
			this.handler.sendMessage(msg);
		}
	}

	/**
	 * Undoes startLocating by removing both update listeners and the status listener.
	 */
	void stopLocating() {
		if (this.locationListener != null) {
			this.locationManager.removeUpdates(this.locationListener);
		}
		if (this.gpsStatusListener != null) {
            try {
                this.locationManager.removeGpsStatusListener(this.gpsStatusListener);
            } catch (UnsupportedOperationException e) {
                // GpsStatus is refused from API 31 on, so the listener was never added.
            }
		}
		if (this.fallbackListener != null) {
			this.locationManager.removeUpdates(this.fallbackListener);
        }
	}

	void reset() {
    }

	// event 4: satellite status, event 1: started, event 2: stopped
	void onGpsStatus(int event, GpsStatus status) {
        if (event == 4) {
			int maxSatellites = status.getMaxSatellites();
            Iterator iterator = status.getSatellites().iterator();
            int usedInFixCount = 0;
            // The count stops growing past getMaxSatellites. For example, 8 satellites with 2 of
            // them used in the fix gives a count of 2, so the method returns below without
            // touching helper.
            while ((iterator.hasNext()) && (usedInFixCount <= maxSatellites)) {
                if (((GpsSatellite) iterator.next()).usedInFix())
                    usedInFixCount++;
            }
            if (usedInFixCount < 3)
                return;
            // Only a status with at least three satellites in the fix stamps helper.i with the
            // elapsed-realtime clock, which counts from boot and does not move when the wall clock
            // is changed.
            this.helper.i = SystemClock.elapsedRealtime();
		} else if (event == 1) {
            return;
		} else if (event == 2) {
			this.helper.b(false);
        }
    }
}
