/* Stand-in for the AMap search SDK's PoiResult (the SDK is served by no registry): one page of a
 * PoiSearch with the query (and bound) that asked for it. */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * One page of places. getQuery returns the very Query object the search ran, so a caller can tell
 * which of its searches answered.
 */
public class PoiResult {

    private final PoiSearch.Query mQuery;
    private final PoiSearch.SearchBound mBound;
    private final ArrayList<PoiItem> mPois;

    public PoiResult(PoiSearch.Query query, PoiSearch.SearchBound bound, ArrayList<PoiItem> pois) {
        mQuery = query;
        mBound = bound;
        mPois = pois != null ? pois : new ArrayList<PoiItem>();
    }

    public PoiSearch.Query getQuery() {
        return mQuery;
    }

    public PoiSearch.SearchBound getBound() {
        return mBound;
    }

    public ArrayList<PoiItem> getPois() {
        return mPois;
    }
}
