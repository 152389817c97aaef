/*
 * Carries a copy of the logged-in user's profile values for subscribers that display them. Every
 * field is an immutable String, Integer or Boolean, so the snapshot does not follow later changes
 * to the cached UserInfo; a subscriber sees the values as they were when the event was filled.
 * Each getter returns its field as stored, with no defaults, so null passes straight through to
 * the subscriber.
 */
package com.zalbera.isharent.event;

/**
 * Snapshot of the logged-in user's profile, posted sticky by UserService after a sync. The
 * fields mirror UserInfo and are null when the cached user has none.
 */
public class LocalUserInfoSyncEvent {
    /**
     * These fields match the UserInfo ones by name and type. A field added to UserInfo reaches
     * subscribers only after it is also added here and copied over by the code that posts the
     * event.
     */
    private String nickname;
    private String signature;
    private String avatar;
    private Integer sex;
    private String interest;
    private Integer itemCount;
    private Integer favCount;
    private Integer addressCount;
    /**
     * Total credit only. The spendable availableCreditScore is not carried, so a screen that needs
     * it cannot get it from this event.
     */
    private Integer creditScore;
    private Integer followCount;
    private Integer followedCount;
    private Integer receivedCommentCount;
    /**
     * Null here means unknown, not false, and unboxing it into a boolean throws
     * NullPointerException.
     */
    private Boolean hasIDCertification;
    /**
     * The same 1 or 0 switches as in UserInfo, boxed so that a profile without them reads null
     * rather than a false 0.
     */
    private Integer allowNearbyRequestPush;
    private Integer allowSameInterestRequestPush;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public Integer getCreditScore() {
        return creditScore;
    }

    public void setCreditScore(Integer creditScore) {
        this.creditScore = creditScore;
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
}
