/* Stand-in for the AMap search SDK's PoiSearch (the SDK is served by no registry): keyword and nearby
 * place search through android.location.Geocoder, answered on the main looper. */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Place search. A keyword is looked up with Geocoder.getFromLocationName (inside the bound's box
 * when a bound is set); an empty keyword with a bound lists the Geocoder's addresses around the
 * bound's centre. With a bound, places farther than its radius are dropped and the rest sorted by
 * distance. Categories are not known to the Geocoder and are ignored.
 */
public class PoiSearch {

    private static final double METRES_PER_DEGREE = 111320.0D;

    /**
     * Receives the answers of the asynchronous searches on the main thread.
     */
    public interface OnPoiSearchListener {
        /**
         * rCode 0 is success; otherwise an AMapException error code and a null result.
         */
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    /**
     * What to search: keyword, category and city, and which page (from 0) of what size.
     */
    public static class Query {

        private final String mQueryString;
        private final String mCategory;
        private final String mCity;
        private int mPageSize = 20;
        private int mPageNum = 0;

        public Query(String queryString, String category, String city) {
            mQueryString = queryString;
            mCategory = category;
            mCity = city;
        }

        public Query(String queryString, String category) {
            this(queryString, category, "");
        }

        public String getQueryString() {
            return mQueryString;
        }

        public String getCategory() {
            return mCategory;
        }

        public String getCity() {
            return mCity;
        }

        public int getPageSize() {
            return mPageSize;
        }

        /**
         * Values below 1 are taken as 1.
         */
        public void setPageSize(int pageSize) {
            mPageSize = Math.max(1, pageSize);
        }

        public int getPageNum() {
            return mPageNum;
        }

        /**
         * Pages count from 0; negative values are taken as 0.
         */
        public void setPageNum(int pageNum) {
            mPageNum = Math.max(0, pageNum);
        }
    }

    /**
     * A circle around a centre, radius in metres.
     */
    public static class SearchBound {

        private final LatLonPoint mCenter;
        private final int mRange;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            mCenter = center;
            mRange = radiusInMeters;
        }

        public LatLonPoint getCenter() {
            return mCenter;
        }

        public int getRange() {
            return mRange;
        }
    }

    private final Geocoder mGeocoder;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Query mQuery;
    private SearchBound mBound;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mGeocoder = new Geocoder(context);
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public Query getQuery() {
        return mQuery;
    }

    public void setQuery(Query query) {
        mQuery = query;
    }

    public SearchBound getBound() {
        return mBound;
    }

    public void setBound(SearchBound bound) {
        mBound = bound;
    }

    /**
     * Runs the search at once and returns the query's page.
     */
    public PoiResult searchPOI() throws AMapException {
        final Query query = mQuery;
        final SearchBound bound = mBound;
        String keyword = query != null && query.getQueryString() != null ? query.getQueryString().trim() : "";
        if (query == null || (keyword.length() == 0 && (bound == null || bound.getCenter() == null))) {
            throw new AMapException(AMapException.ERROR_INVALID_PARAMETER, AMapException.ERROR_CODE_INVALID_PARAMETER);
        }
        if (!Geocoder.isPresent()) {
            throw new AMapException(AMapException.ERROR_UNKNOW_SERVICE, AMapException.ERROR_CODE_UNKNOW_SERVICE);
        }
        // Enough results for every page up to the wanted one.
        int wanted = (query.getPageNum() + 1) * query.getPageSize();
        List<Address> addresses;
        try {
            if (keyword.length() == 0) {
                LatLonPoint center = bound.getCenter();
                addresses = mGeocoder.getFromLocation(center.getLatitude(), center.getLongitude(), wanted);
            } else if (bound != null && bound.getCenter() != null) {
                LatLonPoint center = bound.getCenter();
                double latSpan = bound.getRange() / METRES_PER_DEGREE;
                double lngSpan = latSpan / Math.max(0.01D, Math.cos(Math.toRadians(center.getLatitude())));
                addresses = mGeocoder.getFromLocationName(keyword, wanted,
                        Math.max(-90.0D, center.getLatitude() - latSpan), Math.max(-180.0D, center.getLongitude() - lngSpan),
                        Math.min(90.0D, center.getLatitude() + latSpan), Math.min(180.0D, center.getLongitude() + lngSpan));
            } else {
                addresses = mGeocoder.getFromLocationName(keyword, wanted);
            }
        } catch (IllegalArgumentException e) {
            throw new AMapException(AMapException.ERROR_INVALID_PARAMETER, AMapException.ERROR_CODE_INVALID_PARAMETER);
        } catch (IOException e) {
            throw new AMapException(AMapException.ERROR_IO, AMapException.ERROR_CODE_IO);
        } catch (RuntimeException e) {
            throw new AMapException(AMapException.ERROR_UNKNOWN, AMapException.ERROR_CODE_UNKNOWN);
        }

        List<PoiItem> items = new ArrayList<PoiItem>();
        if (addresses != null) {
            for (Address address : addresses) {
                PoiItem item = toPoiItem(address, bound);
                if (item != null && inCity(address, query.getCity())) {
                    items.add(item);
                }
            }
        }
        if (bound != null && bound.getCenter() != null) {
            Collections.sort(items, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem left, PoiItem right) {
                    return left.getDistance() < right.getDistance() ? -1
                            : (left.getDistance() == right.getDistance() ? 0 : 1);
                }
            });
        }
        int from = Math.min(items.size(), query.getPageNum() * query.getPageSize());
        int to = Math.min(items.size(), from + query.getPageSize());
        return new PoiResult(query, bound, new ArrayList<PoiItem>(items.subList(from, to)));
    }

    /**
     * Runs the search from the main looper and answers onPoiSearched there.
     */
    public void searchPOIAsyn() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                int code = AMapException.CODE_AMAP_SUCCESS;
                try {
                    result = searchPOI();
                } catch (AMapException e) {
                    code = e.getErrorCode();
                }
                if (mListener != null) {
                    mListener.onPoiSearched(result, code);
                }
            }
        });
    }

    /**
     * A place from an address with a position: its feature name (else first address line) as title
     * and its full address as snippet. Null without a position, or outside the bound's radius.
     */
    private static PoiItem toPoiItem(Address address, SearchBound bound) {
        if (!address.hasLatitude() || !address.hasLongitude()) {
            return null;
        }
        String snippet = RegeocodeAddress.fromAddress(address).getFormatAddress();
        String title = address.getFeatureName();
        if (title == null || title.length() == 0) {
            title = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : snippet;
        }
        if (title == null) {
            return null;
        }
        LatLonPoint point = new LatLonPoint(address.getLatitude(), address.getLongitude());
        PoiItem item = new PoiItem(point.getLatitude() + "," + point.getLongitude(), point, title, snippet);
        if (bound != null && bound.getCenter() != null) {
            float[] distance = new float[1];
            Location.distanceBetween(bound.getCenter().getLatitude(), bound.getCenter().getLongitude(),
                    point.getLatitude(), point.getLongitude(), distance);
            if (distance[0] > bound.getRange()) {
                return null;
            }
            item.setDistance(Math.round(distance[0]));
        }
        return item;
    }

    private static boolean inCity(Address address, String city) {
        if (city == null || city.trim().length() == 0) {
            return true;
        }
        String wanted = city.trim();
        return contains(address.getLocality(), wanted) || contains(address.getSubAdminArea(), wanted)
                || contains(address.getAdminArea(), wanted);
    }

    private static boolean contains(String value, String wanted) {
        return value != null && value.length() > 0 && (value.contains(wanted) || wanted.contains(value));
    }
}
