package com.zalbera.isharent.entity;

import java.io.Serializable;

/**
 * One saved address of the user, as listed by /user/get_addresses.do. Serializable because
 * it is held by UserInfo as the default address.
 */
public class AddressInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Id sent back as add_id to delete the address or make it the default. */
    private Long addId;
    /** Readable address text. */
    private String location;
    private Double longitude;
    private Double latitude;
    /** True for the user's default address. */
    private boolean isDefault;

    public Long getAddId() {
        return addId;
    }

    public void setAddId(Long addId) {
        this.addId = addId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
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

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
