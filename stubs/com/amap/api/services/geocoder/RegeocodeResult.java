/* Stand-in for the AMap search SDK's RegeocodeResult (the SDK is served by no registry): the answer
 * to a RegeocodeQuery. */
package com.amap.api.services.geocoder;

/**
 * The query and the address found; the address is null when the Geocoder knew nothing there.
 */
public class RegeocodeResult {

    private final RegeocodeQuery mQuery;
    private final RegeocodeAddress mAddress;

    public RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
        mQuery = query;
        mAddress = address;
    }

    public RegeocodeQuery getRegeocodeQuery() {
        return mQuery;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return mAddress;
    }
}
