package com.zalbera.isharent.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * An item offered for rent. Serializable because screens pass it in Intents and Bundles, so
 * every type it holds is Serializable too. Boxed numbers stay null when the JSON leaves them
 * out.
 */
public class ItemInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long itemId;
    private String title;
    private String description;
    /** Deposit in yuan. */
    private Double deposit;
    /** Longest rent period in days. */
    private Integer maxRentDays;
    /** Picture urls. */
    private List<String> gallery;
    /** Url of the cover picture. */
    private String imageCover;
    /** Tags as one string; see TagUtils. */
    private String tag;
    /** Name of the standard tag the item belongs to. */
    private String standardTag;
    /** Readable pick-up address. */
    private String location;
    private String city;
    private Double longitude;
    private Double latitude;
    /** Owner id. */
    private Long userId;
    /** Owner nickname. */
    private String userNickname;
    /** Owner avatar url. */
    private String userAvatar;
    /** Owner profile; the app sets it locally after publishing. */
    private UserInfo owner;
    /** Id of the user renting it now; null or 0 when it is not lent. */
    private Long renterId;
    private int totalDiscussions;
    /** True when the current user has it in the favorites. */
    private boolean favorite;
    /** Carries the delivery type; may be null. */
    private ExtendData extendData;
    private Date createTime;
    /** When it was offered for an item request. */
    private Date responseTime;

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getDeposit() {
        return deposit;
    }

    public void setDeposit(Double deposit) {
        this.deposit = deposit;
    }

    public Integer getMaxRentDays() {
        return maxRentDays;
    }

    public void setMaxRentDays(Integer maxRentDays) {
        this.maxRentDays = maxRentDays;
    }

    public List<String> getGallery() {
        return gallery;
    }

    public void setGallery(List<String> gallery) {
        this.gallery = gallery;
    }

    public String getImageCover() {
        return imageCover;
    }

    public void setImageCover(String imageCover) {
        this.imageCover = imageCover;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getStandardTag() {
        return standardTag;
    }

    public void setStandardTag(String standardTag) {
        this.standardTag = standardTag;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public UserInfo getOwner() {
        return owner;
    }

    public void setOwner(UserInfo owner) {
        this.owner = owner;
    }

    public Long getRenterId() {
        return renterId;
    }

    public void setRenterId(Long renterId) {
        this.renterId = renterId;
    }

    public int getTotalDiscussions() {
        return totalDiscussions;
    }

    public void setTotalDiscussions(int totalDiscussions) {
        this.totalDiscussions = totalDiscussions;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public ExtendData getExtendData() {
        return extendData;
    }

    public void setExtendData(ExtendData extendData) {
        this.extendData = extendData;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(Date responseTime) {
        this.responseTime = responseTime;
    }
}
