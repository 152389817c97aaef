/*
 * Declares the favorites endpoints as a Retrofit 1 interface that ApiServiceManager turns into a
 * proxy. Its calls block, so they belong inside an ApiCallAsyncTask.callApi.
 */
package com.zalbera.isharent.service.api;

import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.vo.AddFavoriteResponse;
import com.zalbera.isharent.vo.MyFavoritesResponse;
import com.zalbera.isharent.vo.RemoveFavoriteResponse;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * add and remove post item_id as a form field. getMyFavorites sends orderby and the coordinates as
 * query parameters, with start and size as primitive ints that are always sent.
 */
public interface FavoriteApiService {
	// =====================================================
	// Add => /item/favorite/add.do
	// =====================================================
	@FormUrlEncoded
	@POST("/item/favorite/add.do")
	public AddFavoriteResponse addFavorite(
			@Field("item_id") Long item_id) throws JSClientException; 
		
	// =====================================================
	// Remove => /item/favorite/remove.do
	// =====================================================
	@FormUrlEncoded
	@POST("/item/favorite/remove.do")
	public RemoveFavoriteResponse removeFavorite(
			@Field("item_id") Long item_id) throws JSClientException;
	
	// =====================================================
	// GET => /item/favorite/list.do
	// =====================================================
	@GET("/item/favorite/list.do")
	public MyFavoritesResponse getMyFavorites(@Query("orderby") String orderby, 
			@Query("longitude") Double longitude, @Query("latitude") Double latitude,
			@Query("start") int start, @Query("size") int size
			) throws JSClientException;
}
