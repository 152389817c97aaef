/*
 * Holds one special collection as a plain bean: its id, title, subtitle and header picture url,
 * each stored exactly as its setter receives it.
 */
package com.zalbera.isharent.entity;

/**
 * A special collection (themed list of items).
 */
public class SpecialCollectionInfo {
    /**
     * Boxed id, so it is null until set, and two ids must be compared with equals, not ==.
     */
    private Long scId;
    private String title;
    private String subTitle;
    /** Header picture url. */
    private String largePicUrl;

    public Long getScId() {
        return scId;
    }

    public void setScId(Long scId) {
        this.scId = scId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getLargePicUrl() {
        return largePicUrl;
    }

    public void setLargePicUrl(String largePicUrl) {
        this.largePicUrl = largePicUrl;
    }
}
