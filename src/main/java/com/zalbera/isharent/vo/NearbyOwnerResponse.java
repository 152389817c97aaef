/*
 * Nearby owner search reply whose results are held in a UserQueryResult under searchResult.
 */
package com.zalbera.isharent.vo;

public class NearbyOwnerResponse  extends BasicResponse{
    private UserQueryResult searchResult;

    public UserQueryResult getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(UserQueryResult searchResult) {
        this.searchResult = searchResult;
    }
}
