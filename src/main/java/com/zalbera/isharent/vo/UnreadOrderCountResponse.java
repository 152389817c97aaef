package com.zalbera.isharent.vo;

/**
 * Reply to the unread order count call; only code and error are read.
 */
public class UnreadOrderCountResponse extends BasicResponse {
}
