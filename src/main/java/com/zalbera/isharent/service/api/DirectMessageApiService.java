package com.zalbera.isharent.service.api;

import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.vo.NewMessageCountResponse;
import com.zalbera.isharent.vo.NewMessagesForSessionResponse;
import com.zalbera.isharent.vo.NewMessagesOrderBySessionResponse;
import com.zalbera.isharent.vo.SessionsResponse;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * 站内信服务接口
 */
public interface DirectMessageApiService {
	// =====================================================
	// GET => /message/list_session.do
	// =====================================================
	@GET("/message/list_session.do")
	public SessionsResponse getAllSessions() throws JSClientException;
	
	// =====================================================
	// GET => /message/has_new.do
	// =====================================================
	@GET("/message/has_new.do")
	public NewMessageCountResponse getNewMessageCount() throws JSClientException;
	
	// =====================================================
	// GET => /message/session/unreceived.do
	// =====================================================
	@GET("/message/session/unreceived.do")
	public NewMessagesForSessionResponse getNewMessagesForSession(
		@Query("with_user_id") Long userId, @Query("last_received_message_id") Long last_received_message_id
	) throws JSClientException;
	
	// =====================================================
	// GET => /message/get_new.do
	// =====================================================
	@GET("/message/get_new.do")
	public NewMessagesOrderBySessionResponse getNewMessagesOrderBySession() throws JSClientException;
}
