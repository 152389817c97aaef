package com.zalbera.isharent.vo;

/**
 * Reply to the province item list call; only code and error are read.
 */
public class ProvinceItemsResponse extends BasicResponse {
}
