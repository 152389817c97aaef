/*
 * Declares the two home-screen GET endpoints as a blocking Retrofit 1 interface, resolved through
 * ApiServiceManager.getApiService.
 */
package com.zalbera.isharent.service.api;

import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.vo.HomeResponse;
import com.zalbera.isharent.vo.InterestItemResponse;

import retrofit.http.GET;

/**
 * Neither method takes arguments, so the only query parameters sent are those the shared
 * interceptor adds.
 */
public interface HomeApiService {
	// =====================================================
	// GET => /home/tag_page.do
	// =====================================================
	@GET("/home/tag_page.do")
	public HomeResponse getHomeInfo() throws JSClientException;
	
	// =====================================================
	// GET => /home/interestItem.do
	// =====================================================
	@GET("/home/interestItem.do")
	public InterestItemResponse getMoreInterestItem() throws JSClientException;
}
