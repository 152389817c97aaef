package com.zalbera.isharent.vo;

/**
 * Reply to the direct message session list call; only code and error are read.
 */
public class SessionsResponse extends BasicResponse {
}
