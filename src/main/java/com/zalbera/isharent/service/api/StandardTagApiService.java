/*
 * Declares synchronous Retrofit GETs for standard tag configuration and tag detail.
 */
package com.zalbera.isharent.service.api;

import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.vo.StandardTagDetailResponse;
import com.zalbera.isharent.vo.StandardTagTabsResponse;
import com.zalbera.isharent.vo.StandardTagsResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface StandardTagApiService {

    /**
     * This method and the next call the same path and differ only in return type, so the key
     * passed must return JSON that fits the class it is parsed into.
     */
    @GET("/app_config/get.do")
    public StandardTagsResponse getStandardTagsForDiscoveryPage(@Query("key") String key) throws JSClientException;

    @GET("/app_config/get.do")
    public StandardTagTabsResponse getStandardTagForAddItem(@Query("key") String key) throws JSClientException;

    /**
     * size is always sent, while a null cursorMark is left out of the query.
     */
    @GET("/stag/get.do")
    public StandardTagDetailResponse getStandardTagDetail(@Query("name") String tagName, @Query("size") int size, @Query("cursorMark") String cursorMark) throws JSClientException;
}
