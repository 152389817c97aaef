package com.zalbera.isharent.service.api;

import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.NoticeCountResponse;
import com.zalbera.isharent.vo.NoticeResponse;

import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.mime.FormUrlEncodedTypedOutput;

/**
 * Notice endpoints. The list calls page by start offset and size. In getAllNotice, mark_as_readed
 * is boxed and dropped from the query when null. setNoticeAsReaded marks one notice_id.
 * setAllNoticeAsReaded posts an empty form.
 */
public interface NoticeApiService {
	// =====================================================
	// GET => /notice/list_unread.do
	// =====================================================
	@GET("/notice/list_unread.do")
	public NoticeResponse getUnreadNotice(@Query("start") int start, @Query("size") int size)
			throws JSClientException;

	// =====================================================
	// GET => /notice/list_all.do
	// =====================================================
	@GET("/notice/list_all.do")
	public NoticeResponse getAllNotice(@Query("start") int start, @Query("size") int size, @Query("mark_as_readed") Integer mark_as_readed)
			throws JSClientException;

	// =====================================================
	// GET => /notice/count_unread.do
	// =====================================================
	@GET("/notice/count_unread.do")
	public NoticeCountResponse getUnreadNoticeCount() throws JSClientException;
	
	// =====================================================
	// POST => /notice/read.do
	// =====================================================
	@FormUrlEncoded
	@POST("/notice/read.do")
	public BasicResponse setNoticeAsReaded(@Field("notice_id") Long notice_id) throws JSClientException;
	
	// =====================================================
	// POST => /notice/read_all.do
	// =====================================================
	@POST("/notice/read_all.do")
	public BasicResponse setAllNoticeAsReaded(@Body FormUrlEncodedTypedOutput emptyForm) throws JSClientException;
}
