/*
 * Declares the item discussion endpoints as a blocking Retrofit 1 interface obtained from
 * ApiServiceManager.
 */
package com.zalbera.isharent.service.api;

import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.vo.AddItemDiscussionResponse;
import com.zalbera.isharent.vo.ItemDetailResponse;
import com.zalbera.isharent.vo.ItemDiscussionsResponse;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Listing pages with start and size and passes reverse as a query flag. Deleting posts both
 * item_id and disc_id, and its result is declared as ItemDetailResponse. Adding posts content
 * together with to_user_id.
 */
public interface ItemDiscussionApiService {
	// =====================================================
	// GET => /item/discussion/list.do
	// =====================================================
	@GET("/item/discussion/list.do")
	public ItemDiscussionsResponse getItemDiscussions(@Query("item_id") Long item_id
			, @Query("start") int start, @Query("size") int size
			, @Query("reverse") boolean reverse) throws JSClientException;

	// =====================================================
	// POST => /item/discussion/del.do
	// =====================================================
	@FormUrlEncoded
	@POST("/item/discussion/del.do")
	public ItemDetailResponse deleteItemDiscussion(@Field("item_id") Long item_id, @Field("disc_id") Long disc_id) throws JSClientException; 
		
	// =====================================================
	// POST => /item/discussion/add.do
	// =====================================================
	@FormUrlEncoded
	@POST("/item/discussion/add.do")
	public AddItemDiscussionResponse addDiscussion(@Field("item_id") Long item_id
			, @Field("content") String content, @Field("to_user_id") Long to_user_id) throws JSClientException; 

}
