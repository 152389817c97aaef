/*
 * Declares the two online-activity GET endpoints as a blocking Retrofit 1 interface obtained from
 * ApiServiceManager.
 */
package com.zalbera.isharent.service.api;

import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.vo.OnlineActivitiesResponse;
import com.zalbera.isharent.vo.OnlineActivityDetailResponse;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The list pages with start and size as primitive ints, and the detail call sends its id under the
 * query name id.
 */
public interface OnlineActivityApiService {
	// =====================================================
	// GET => /online_activity/list.do
	// =====================================================	
	@GET("/online_activity/list.do")
	public OnlineActivitiesResponse getOnlineActivities(@Query("start") int start,
			@Query("size") int size) throws JSClientException;
	
	// =====================================================
	// GET => /online_activity/detail.do
	// =====================================================	
	@GET("/online_activity/detail.do")
	public OnlineActivityDetailResponse getOnlineActivityDetail(@Query("id") Long id) throws JSClientException;
}
