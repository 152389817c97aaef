/*
 * Declares the item-request endpoints as a blocking Retrofit 1 interface: posting, deleting and
 * viewing a request, listing the items offered for it, and adding or removing such an item.
 * ApiServiceManager supplies the proxy.
 */
package com.zalbera.isharent.service.api;

import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.vo.AddItem4RequestResponse;
import com.zalbera.isharent.vo.AddItemRequestResponse;
import com.zalbera.isharent.vo.AvailableItemsResponse;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.ItemRequestDetailResponse;
import com.zalbera.isharent.vo.RemoveItem4RequestResponse;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * submitItemRequest sends its Java parameter message under the form name statement. Its
 * coordinates and duration are primitives, so they are always sent. deleteItemRequest posts the
 * request id under the plain name id, while the other methods use item_request_id.
 * getAvailableItems pages with a Long cursor and size, unlike the offset paging used elsewhere.
 * addItem4Request and removeItem4Request post the same item_request_id and item_id pair.
 */
public interface ItemRequestApiService {
	// =====================================================
	// POST => /item_request/add.do
	// =====================================================	
	@FormUrlEncoded
	@POST("/item_request/add.do")
	public AddItemRequestResponse submitItemRequest(
			@Field("title") String title
			, @Field("statement") String message
			, @Field("longitude") double longitude
			, @Field("latitude") double latitude
			, @Field("location") String location
			, @Field("duration") int duration
			, @Field("tag") String tag) 
			throws JSClientException;
	
	// =====================================================
	// POST => /item_request/del.do
	// =====================================================
	@FormUrlEncoded
	@POST("/item_request/del.do")
	public BasicResponse deleteItemRequest(@Field("id") Long item_request_id) throws JSClientException;
	
	// =====================================================
	// GET => /item_request/detail.do
	// =====================================================	
	@GET("/item_request/detail.do")
	public ItemRequestDetailResponse getItemRequestDetail(@Query("item_request_id") Long item_request_id)
																	throws JSClientException;
	
	// =====================================================
	// GET => /item_request/item_list.do
	// =====================================================	
	@GET("/item_request/item_list.do")
	public AvailableItemsResponse getAvailableItems(@Query("item_request_id") Long item_request_id,
			@Query("cursor") Long cursor, 
			@Query("size") int size) throws JSClientException;

	// =====================================================
	// POST => /item_request/add_item_for_request.do
	// =====================================================	
	@FormUrlEncoded
	@POST("/item_request/add_item_for_request.do")
	public AddItem4RequestResponse addItem4Request(@Field("item_request_id") Long item_request_id,
			@Field("item_id") Long item_id)
			throws JSClientException;

	// =====================================================
	// POST => /item_request/remove_item_for_request.do
	// =====================================================	
	@FormUrlEncoded
	@POST("/item_request/remove_item_for_request.do")
	public RemoveItem4RequestResponse removeItem4Request(@Field("item_request_id") Long item_request_id,
			@Field("item_id") Long item_id)
			throws JSClientException;
}
