package com.zalbera.isharent.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Free-form extra data attached to an item or a comment. An item carries its delivery type, a
 * comment the urls of its pictures; fields not sent stay null.
 */
public class ExtendData implements Serializable {
    private static final long serialVersionUID = 1L;

    /** How the item changes hands: 1, 2 or 3 as chosen when publishing; null when unset. */
    private Integer deliveryType;
    /** Picture urls of a comment. */
    private List<String> imageList;

    public Integer getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(Integer deliveryType) {
        this.deliveryType = deliveryType;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }
}
