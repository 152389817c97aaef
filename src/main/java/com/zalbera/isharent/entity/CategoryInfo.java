package com.zalbera.isharent.entity;

/**
 * One item category, as returned by /api/category/sub_category.do under "category". No caller
 * reads its fields yet, so none are mapped.
 */
public class CategoryInfo {
}
