/* Stand-in for the AMap search SDK's GeocodeSearch (the SDK is served by no registry): reverse
 * geocoding through android.location.Geocoder, answered on the main looper. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.List;

/**
 * Reverse geocoding. Coordinates are passed to the Geocoder as they are (whatever the query's
 * coordinate type) and the radius is not applied: the Geocoder's nearest address is the answer.
 */
public class GeocodeSearch {

    /** Coordinate type of AMap's own coordinates. */
    public static final String AMAP = "autonavi";
    /** Coordinate type of raw GPS coordinates. */
    public static final String GPS = "gps";

    /**
     * Receives the answers of the asynchronous searches on the main thread.
     */
    public interface OnGeocodeSearchListener {
        /**
         * rCode 0 is success (the result's address is null when nothing is known at the point);
         * otherwise an AMapException error code.
         */
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Geocoder mGeocoder;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
        mGeocoder = new Geocoder(context);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    /**
     * Reverse geocodes at once; null when nothing is known at the point.
     */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        if (query == null || query.getPoint() == null) {
            throw new AMapException(AMapException.ERROR_INVALID_PARAMETER, AMapException.ERROR_CODE_INVALID_PARAMETER);
        }
        if (!Geocoder.isPresent()) {
            throw new AMapException(AMapException.ERROR_UNKNOW_SERVICE, AMapException.ERROR_CODE_UNKNOW_SERVICE);
        }
        LatLonPoint point = query.getPoint();
        List<Address> addresses;
        try {
            addresses = mGeocoder.getFromLocation(point.getLatitude(), point.getLongitude(), 1);
        } catch (IllegalArgumentException e) {
            throw new AMapException(AMapException.ERROR_INVALID_PARAMETER, AMapException.ERROR_CODE_INVALID_PARAMETER);
        } catch (IOException e) {
            throw new AMapException(AMapException.ERROR_IO, AMapException.ERROR_CODE_IO);
        } catch (RuntimeException e) {
            throw new AMapException(AMapException.ERROR_UNKNOWN, AMapException.ERROR_CODE_UNKNOWN);
        }
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        return RegeocodeAddress.fromAddress(addresses.get(0));
    }

    /**
     * Reverse geocodes from the main looper and answers onRegeocodeSearched there.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code = AMapException.CODE_AMAP_SUCCESS;
                try {
                    result = new RegeocodeResult(query, getFromLocation(query));
                } catch (AMapException e) {
                    code = e.getErrorCode();
                }
                if (mListener != null) {
                    mListener.onRegeocodeSearched(result, code);
                }
            }
        });
    }
}
