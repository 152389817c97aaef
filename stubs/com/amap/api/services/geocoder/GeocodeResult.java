/* Stand-in for the AMap search SDK's GeocodeResult (the SDK is served by no registry): the answer
 * type of a forward geocoding, named by OnGeocodeSearchListener. */
package com.amap.api.services.geocoder;

/**
 * Answer of a forward geocoding. The stand-in offers no forward geocoding, so none is ever made.
 */
public class GeocodeResult {

    private GeocodeResult() {
    }
}
