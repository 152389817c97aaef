package com.zalbera.isharent.vo;

/**
 * Reply to the predefined item list call; only code and error are read.
 */
public class PredItemsResponse extends BasicResponse {
}
