package com.zalbera.isharent.entity;

/**
 * The favorite just added, returned under "favorite_added". No caller reads its fields yet,
 * so none are mapped.
 */
public class UserFavoriteInfo {
}
