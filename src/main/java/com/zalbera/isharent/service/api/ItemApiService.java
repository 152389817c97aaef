/*
 * Declares the item, category and predefined-item endpoints as a blocking Retrofit 1 interface.
 * ApiServiceManager.getApiService turns it into a proxy. An ApiCallAsyncTask subclass bound to
 * ItemApiService calls these methods from callApi on the background thread. The declared
 * JSClientException is what doInBackground turns into a failure code and message. Reads use GET
 * with query parameters, while publish, update, delete, watch and unwatch post URL-encoded form
 * fields.
 */
package com.zalbera.isharent.service.api;

import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.CategoryDetailResponse;
import com.zalbera.isharent.vo.CategoryResponse;
import com.zalbera.isharent.vo.ItemDetailResponse;
import com.zalbera.isharent.vo.ItemSearchResponse;
import com.zalbera.isharent.vo.NearbyItemsResponse;
import com.zalbera.isharent.vo.NearbyOwnerResponse;
import com.zalbera.isharent.vo.OwnerItemsResponse;
import com.zalbera.isharent.vo.PredItemDetailResponse;
import com.zalbera.isharent.vo.PredItemsResponse;
import com.zalbera.isharent.vo.ProvinceItemsResponse;
import com.zalbera.isharent.vo.PublishItemResponse;
import com.zalbera.isharent.vo.UpdateItemResponse;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Paging comes in two styles: start and size offsets, or a cursorMark string with size. The two
 * searchItem overloads differ only by the extra start parameter and hit different paths.
 * getOwnerItems fills the {userId} path segment from its argument. publishItem and updateItem take
 * the same twenty fields, with update adding item_id first; boxed arguments such as pred_item_id
 * or online_activity_id can be passed as null, while int parameters are always sent.
 * getPredItemDetail sends its id under the camel-case name predItemId, unlike the snake-case names
 * elsewhere.
 */
public interface ItemApiService {
	// =====================================================
	// GET => /item/detail.do
	// =====================================================
	@GET("/item/detail.do")
	public ItemDetailResponse getItemDetail(@Query("item_id") Long item_id) throws JSClientException;
		
	// =====================================================
	// GET => /item/owner/x/list.do
	// =====================================================
	@GET("/item/owner/{userId}/list.do")
	public OwnerItemsResponse getOwnerItems(@Path("userId") Long userId
								, @Query("start") int start, @Query("size") int size) throws JSClientException;

	// =====================================================
	// GET => /item/search_by_keywords.do
	// =====================================================
	@GET("/item/search_by_keywords.do")
	public ItemSearchResponse searchItem(@Query("keywords") String keywords
									, @Query("cursorMark") String cursorMark
									, @Query("size") int size) throws JSClientException;
	
	// =====================================================
	// GET => /item/search_by_keywords_with_dismark.do
	// =====================================================
	@GET("/item/search_by_keywords_with_dismark.do")
	public ItemSearchResponse searchItem(@Query("keywords") String keywords
									, @Query("cursorMark") String cursorMark
									, @Query("start") int start
									, @Query("size") int size) throws JSClientException;

	// =====================================================
	// POST => /item/publish.do
	// =====================================================
	@FormUrlEncoded
	@POST("/item/publish.do")
	public PublishItemResponse publishItem(@Field("title") String title
								, @Field("daily_price") Double daily_price
								, @Field("deposit") Double deposit
								, @Field("max_rent_days") Integer max_rent_days
								, @Field("longitude") Double longitude
								, @Field("latitude") Double latitude
								, @Field("location") String location
								, @Field("cid") Integer cid
								, @Field("pred_item_id") Long pred_item_id
								, @Field("description") String description
								, @Field("audio_description") String audioFileName
								, @Field("tag") String tag
								, @Field("condition_degree") Float condition_degree
								, @Field("damage_compensation_type") Integer damageCompensationType
								, @Field("accessory") String accessoryJSONObject
								, @Field("images") String images
								, @Field("image_cover") String image_cover
								, @Field("online_activity_id") Long online_activity_id
								, @Field("item_request_id") Long item_request_id
								, @Field("delivery_type") Integer delivery_type
	) throws JSClientException;

	
	
	// =====================================================
	// Update => /item/update.do
	// =====================================================
	@FormUrlEncoded
	@POST("/item/update.do")
	public UpdateItemResponse updateItem(@Field("item_id") Long item_id
								, @Field("title") String title
								, @Field("daily_price") Double daily_price
								, @Field("deposit") Double deposit
								, @Field("max_rent_days") Integer max_rent_days
								, @Field("longitude") Double longitude
								, @Field("latitude") Double latitude
								, @Field("location") String location
								, @Field("cid") Integer cid
								, @Field("pred_item_id") Long pred_item_id
								, @Field("description") String description
								, @Field("audio_description") String audioFileName
								, @Field("tag") String tag
								, @Field("condition_degree") Float condition_degree
								, @Field("damage_compensation_type") Integer damageCompensationType
								, @Field("accessory") String accessoryJSONObject
								, @Field("images") String images
								, @Field("image_cover") String image_cover
								, @Field("online_activity_id") Long online_activity_id
								, @Field("item_request_id") Long item_request_id
								, @Field("delivery_type") Integer delivery_type
	) throws JSClientException;
	
	// =====================================================
	// Delete => /item/del.do
	// =====================================================
	@FormUrlEncoded
	@POST("/item/del.do")
	public BasicResponse deleteItem(@Field("item_id") Long item_id) throws JSClientException;

	// =====================================================
	// POST => /item/watch_item.do
	// =====================================================	
	@FormUrlEncoded
	@POST("/item/watch_item.do")
	public BasicResponse watchItem(@Field("item_id") Long item_id) throws JSClientException;
	
	// =====================================================
	// POST => /item/unwatch_item.do
	// =====================================================	
	@FormUrlEncoded
	@POST("/item/unwatch_item.do")
	public BasicResponse unWatchItem(@Field("item_id") Long item_id) throws JSClientException;

	// =====================================================
	// GET => /item/list_by_province.do
	// =====================================================	
	@GET("/item/list_by_province.do")
	public  ProvinceItemsResponse getProvinceItems(@Query("province") String province
			, @Query("cursorMark") String cursorMark
			, @Query("size") int size
	) throws JSClientException;
	
	// =====================================================
	// GET => /item/nearby_owner_item_list.do
	// =====================================================
	@GET("/item/nearby_owner_item_list.do")
	public NearbyOwnerResponse getNearbyOwners(@Query("longitude") Double longitude,
			@Query("latitude") Double latitude, @Query("cursorMark") String cursorMark,
			@Query("size") int size) throws JSClientException;

	// =====================================================
	// GET => /item/nearby.do
	// =====================================================
	@GET("/item/nearby.do")
	public NearbyItemsResponse getNearbyItems(@Query("longitude") Double longitude,
			@Query("latitude") Double latitude, @Query("start") int start,
			@Query("size") int size) throws JSClientException;
	
	// =====================================================
	// GET => /api/category/list.do
	// =====================================================
	@GET("/api/category/list.do")
	public CategoryResponse getCategoryList() throws JSClientException;

	// =====================================================
	// GET => /api/category/sub_category.do
	// =====================================================
	@GET("/api/category/sub_category.do")
	public CategoryDetailResponse getCategoryDetail(@Query("cid") int cid) throws JSClientException;


	// =====================================================
	// GET => /api/pred_item/list.do
	// =====================================================
	@GET("/api/pred_item/list.do")
	public PredItemsResponse getCategoryPredItems(@Query("cid") int cid
			, @Query("start") int start, @Query("size") int size) throws JSClientException;
	
	// =====================================================
	// GET => /api/pred_item/detail.do
	// =====================================================
	@GET("/api/pred_item/detail.do")
	public PredItemDetailResponse getPredItemDetail(@Query("predItemId") long predItemId) throws JSClientException;	
}
