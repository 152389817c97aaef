package com.zalbera.isharent.vo;

/**
 * Reply to the discovery page tag config call; only code and error are read.
 */
public class StandardTagsResponse extends BasicResponse {
}
