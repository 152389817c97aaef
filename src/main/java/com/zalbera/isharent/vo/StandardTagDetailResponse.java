/*
 * Combines a standard tag's header data with a cursor-paged item result, both added to the code
 * and error from BasicResponse; the nested StandardTag holds only text fields, and the item page
 * is an ItemQueryResult with its own next cursor mark and done flag.
 */
package com.zalbera.isharent.vo;

/**
 * One standard tag with a cursor-paged page of its items.
 */
public class StandardTagDetailResponse extends BasicResponse {
    private StandardTag standardTag;
    /**
     * Holds an ItemQueryResult, not a list: the items are its getItemList(), and its cursor mark
     * and done flag drive the next page.
     */
    private ItemQueryResult itemList;

    public StandardTag getStandardTag() {
        return standardTag;
    }

    public void setStandardTag(StandardTag standardTag) {
        this.standardTag = standardTag;
    }

    public ItemQueryResult getItemList() {
        return itemList;
    }

    public void setItemList(ItemQueryResult itemList) {
        this.itemList = itemList;
    }

    /**
     * The tag's name, description and header image shown above its items.
     */
    public static class StandardTag {
        private String name;
        private String description;
        private String headerImageUrl;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getHeaderImageUrl() {
            return headerImageUrl;
        }

        public void setHeaderImageUrl(String headerImageUrl) {
            this.headerImageUrl = headerImageUrl;
        }
    }
}
