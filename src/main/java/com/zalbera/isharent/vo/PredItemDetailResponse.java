package com.zalbera.isharent.vo;

/**
 * Reply to the predefined item detail call; only code and error are read.
 */
public class PredItemDetailResponse extends BasicResponse {
}
