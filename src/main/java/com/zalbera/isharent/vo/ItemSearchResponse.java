/*
 * Item search reply whose results are held in an ItemQueryResult under searchResult.
 */
package com.zalbera.isharent.vo;

public class ItemSearchResponse extends BasicResponse{
    private ItemQueryResult searchResult;

    public ItemQueryResult getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(ItemQueryResult searchResult) {
        this.searchResult = searchResult;
    }
}
