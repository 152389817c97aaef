/*
 * Declares two synchronous Retrofit GETs: a list of special collections keyed by sc_id and size,
 * and the detail of one collection.
 */
package com.zalbera.isharent.service.api;

import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.vo.SpecialCollectionDetailResponse;
import com.zalbera.isharent.vo.SpecialCollectionsResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface SpecialCollectionApiService {

    /**
     * A null scId or isFetchBanner is omitted from the query, while size is always sent.
     */
    @GET("/sc/list/page.do")
    public SpecialCollectionsResponse getSpecialCollectionList(@Query("sc_id") Long scId
        , @Query("size") int size, @Query("fetch_banner") Boolean isFetchBanner) throws JSClientException;

    @GET("/sc/detail.do")
    public SpecialCollectionDetailResponse getSpecialCollectionDetail(@Query("sc_id") Long scId) throws JSClientException;


}
