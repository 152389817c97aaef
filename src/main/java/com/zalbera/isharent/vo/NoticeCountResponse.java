package com.zalbera.isharent.vo;

/**
 * Reply to the unread notice count call; only code and error are read.
 */
public class NoticeCountResponse extends BasicResponse {
}
