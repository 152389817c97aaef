package com.zalbera.isharent.vo;

/**
 * Reply to the new direct message check; only code and error are read.
 */
public class NewMessageCountResponse extends BasicResponse {
}
