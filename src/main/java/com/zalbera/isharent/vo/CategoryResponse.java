package com.zalbera.isharent.vo;

/**
 * Reply to the category list call; only code and error are read.
 */
public class CategoryResponse extends BasicResponse {
}
