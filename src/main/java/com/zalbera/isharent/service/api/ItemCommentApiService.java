/*
 * Declares the item comment endpoints as a blocking Retrofit 1 interface obtained from
 * ApiServiceManager.
 */
package com.zalbera.isharent.service.api;

import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.ItemCommentsResponse;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * addComment and skipComment post the same item_id, order_id and role form fields, and addComment
 * adds content, rate and images. role is a primitive int, so it is always sent, while rate is
 * boxed and may be null. getItemComments pages with start and size query parameters.
 */
public interface ItemCommentApiService {

	// =====================================================
	// POST => /item/add_comment.do
	// =====================================================
	@FormUrlEncoded
	@POST("/item/add_comment.do")
	public BasicResponse addComment(@Field("item_id") Long item_id,
			@Field("order_id") Long order_id, @Field("role") int role,
			@Field("content") String content, 
			@Field("rate") Integer rate,
			@Field("images") String images) throws JSClientException;

	// =====================================================
	// POST => /item/skip_comment.do
	// =====================================================
	@FormUrlEncoded
	@POST("/item/skip_comment.do")
	public BasicResponse skipComment(@Field("item_id") Long item_id,
			@Field("order_id") Long order_id, @Field("role") int role)
			throws JSClientException;

	// =====================================================
	// GET => /item/list_comment.do
	// =====================================================
	@GET("/item/list_comment.do")
	public ItemCommentsResponse getItemComments(@Query("item_id") Long item_id,
			@Query("start") int start, @Query("size") int size)
			throws JSClientException;
}
