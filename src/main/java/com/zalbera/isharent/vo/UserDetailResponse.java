package com.zalbera.isharent.vo;

/**
 * Reply for a user's profile. It carries the same user info as UserInfoResponse, so it can be
 * used wherever one is expected. Also cached as JSON under "cache_user_info" plus the user id.
 */
public class UserDetailResponse extends UserInfoResponse {
}
