package com.zalbera.isharent.vo;

/**
 * Reply to removing a favorite; only code and error are read.
 */
public class RemoveFavoriteResponse extends BasicResponse {
}
