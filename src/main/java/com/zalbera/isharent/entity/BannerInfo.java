package com.zalbera.isharent.entity;

/**
 * Banner at the top of the feed and of the old home screen. The banner is a list of elements,
 * each a picture that opens a special or an online activity.
 */
public class BannerInfo {

    /**
     * What a banner element opens. Gson maps the JSON value by the constant's name.
     */
    public enum ElementType {
        Special,
        OnlineActivity
    }

    /**
     * One page of the banner.
     */
    public static class Element {
        private ElementType elementType;
        /** Id of the special or activity the element opens. */
        private Long elementId;
        private String picUrl;

        public ElementType getElementType() {
            return elementType;
        }

        public void setElementType(ElementType elementType) {
            this.elementType = elementType;
        }

        public Long getElementId() {
            return elementId;
        }

        public void setElementId(Long elementId) {
            this.elementId = elementId;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }
    }
}
