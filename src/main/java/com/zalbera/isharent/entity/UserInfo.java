/*
 * Holds one user's profile as a plain bean whose getters return the stored fields and whose
 * setters replace them. Counts, flags and coordinates are boxed, so a missing value reads null and
 * unboxing it throws NullPointerException; callers check for null before doing arithmetic.
 * LocalUserInfoSyncEvent copies most of these fields into a snapshot but leaves out the id,
 * username, access token, available credits, default address and coordinates.
 */
package com.zalbera.isharent.entity;

import java.io.Serializable;

/**
 * A user profile. The same class holds the logged-in user (with username, access token and
 * settings) and other users as the API returns them. Boxed numbers stay null when the JSON
 * leaves them out. Serializable because items and orders passed in Intents hold users.
 */
public class UserInfo implements Serializable {
    /**
     * Explicit stream id, kept fixed so a serialized user stays readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Compare ids with equals: == on two Long objects tests identity, not value.
     */
    private Long userId;
    private String username;
    private String nickname;
    /** Set only for the logged-in user. */
    private String accessToken;
    private String avatar;
    private String signature;
    /** 1 or 2; null when unknown. */
    private Integer sex;
    /** Interest tags as one string; see TagUtils. */
    private String interest;
    /**
     * Total credit. The spendable part is held separately in availableCreditScore, and nothing
     * here checks that it stays within this total.
     */
    private Integer creditScore;
    /** Credits that can still be spent on a deposit. */
    private Integer availableCreditScore;
    /**
     * These counts are never recomputed here; they stay as the last JSON or setter left them until
     * the profile is loaded again.
     */
    private Integer itemCount;
    private Integer favCount;
    private Integer addressCount;
    private Integer followCount;
    private Integer followedCount;
    private Integer receivedCommentCount;
    /**
     * Three states: true, false, or null when the server did not say. Boolean.TRUE.equals treats
     * null as false without risking an unboxing exception.
     */
    private Boolean hasIDCertification;
    /**
     * Serializing a user with a default address also serializes this AddressInfo, so it must be
     * serializable too.
     */
    private AddressInfo defaultAddress;
    /** 1 to get pushes for nearby item requests, 0 not to. */
    private Integer allowNearbyRequestPush;
    /** 1 to get pushes for requests matching the interests, 0 not to. */
    private Integer allowSameInterestRequestPush;
    /**
     * Both coordinates must be non-null to place the user on a map. LocationInfoActivity.start,
     * for example, drops the point when either one is null and then shows only the address.
     */
    private Double longitude;
    private Double latitude;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public Integer getCreditScore() {
        return creditScore;
    }

    public void setCreditScore(Integer creditScore) {
        this.creditScore = creditScore;
    }

    public Integer getAvailableCreditScore() {
        return availableCreditScore;
    }

    public void setAvailableCreditScore(Integer availableCreditScore) {
        this.availableCreditScore = availableCreditScore;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public Integer getFavCount() {
        return favCount;
    }

    public void setFavCount(Integer favCount) {
        this.favCount = favCount;
    }

    public Integer getAddressCount() {
        return addressCount;
    }

    public void setAddressCount(Integer addressCount) {
        this.addressCount = addressCount;
    }

    public Integer getFollowCount() {
        return followCount;
    }

    public void setFollowCount(Integer followCount) {
        this.followCount = followCount;
    }

    public Integer getFollowedCount() {
        return followedCount;
    }

    public void setFollowedCount(Integer followedCount) {
        this.followedCount = followedCount;
    }

    public Integer getReceivedCommentCount() {
        return receivedCommentCount;
    }

    public void setReceivedCommentCount(Integer receivedCommentCount) {
        this.receivedCommentCount = receivedCommentCount;
    }

    public Boolean getHasIDCertification() {
        return hasIDCertification;
    }

    public void setHasIDCertification(Boolean hasIDCertification) {
        this.hasIDCertification = hasIDCertification;
    }

    public AddressInfo getDefaultAddress() {
        return defaultAddress;
    }

    public void setDefaultAddress(AddressInfo defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    public Integer getAllowNearbyRequestPush() {
        return allowNearbyRequestPush;
    }

    public void setAllowNearbyRequestPush(Integer allowNearbyRequestPush) {
        this.allowNearbyRequestPush = allowNearbyRequestPush;
    }

    public Integer getAllowSameInterestRequestPush() {
        return allowSameInterestRequestPush;
    }

    public void setAllowSameInterestRequestPush(Integer allowSameInterestRequestPush) {
        this.allowSameInterestRequestPush = allowSameInterestRequestPush;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
}
