package com.zalbera.isharent.vo;

/**
 * Reply to the nearby items call; only code and error are read.
 */
public class NearbyItemsResponse extends BasicResponse {
}
