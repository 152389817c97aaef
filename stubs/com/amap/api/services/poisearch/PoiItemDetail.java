/* Stand-in for the AMap search SDK's PoiItemDetail (the SDK is served by no registry): the detailed
 * form of a PoiItem, passed to OnPoiSearchListener.onPoiItemDetailSearched. */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

/**
 * Details of a place. The stand-in has no detail source, so it never produces one.
 */
public class PoiItemDetail extends PoiItem {

    public PoiItemDetail(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
        super(poiId, latLonPoint, title, snippet);
    }
}
