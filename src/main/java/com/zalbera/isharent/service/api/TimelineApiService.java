/*
 * Declares synchronous Retrofit GETs that return timelines by coordinates, by province or by user,
 * each taking a cursor and a size.
 */
package com.zalbera.isharent.service.api;

import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.vo.CityTimelineResponse;
import com.zalbera.isharent.vo.UserTimelineResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface TimelineApiService {

    /**
     * longitude and latitude are primitive doubles and are always sent, and content_type travels
     * as a string; a null cursor is omitted, which is the only way to make a request without a
     * cursor.
     */
    @GET("/timeline/list_by_city_before.do")
    public CityTimelineResponse getTimelineForCity(@Query("longitude") double longitude, @Query("latitude") double latitude
            , @Query("content_type") String contentTypeStr, @Query("cursor") Long cursor, @Query("size") int size) throws JSClientException;

    @GET("/timeline/list_by_province_before.do")
    public CityTimelineResponse getTimelineForSelectProvince(@Query("province") String province, @Query("content_type") String contentTypeStr
            , @Query("cursor") Long cursor, @Query("size") int size) throws JSClientException;

    @GET("/timeline/list_by_user_before.do")
    public UserTimelineResponse getTimelineForUser(@Query("user_id") Long userId, @Query("cursor") Long cursor, @Query("size") int size) throws JSClientException;
}
