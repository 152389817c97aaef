/*
 * Declares Retrofit endpoints that list, add and delete replies on a thread; each call is
 * synchronous and parses its reply into the declared type.
 */
package com.zalbera.isharent.service.api;

import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.vo.AddReplyResponse;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.ReplyListResponse;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface ReplyApiService {

    /**
     * reverse and the paging ints are primitives, so they are always in the query; only a null
     * threadId is dropped.
     */
    @GET("/reply/list_post.do")
    public ReplyListResponse getReplyList(@Query("thread_id") Long threadId, @Query("start") int start, @Query("size") int size
        , @Query("reverse") boolean reverse) throws JSClientException;


    /**
     * replyToUserId is a Long, and null leaves reply_to_user_id out of the form.
     */
    @FormUrlEncoded
    @POST("/reply/add_post.do")
    public AddReplyResponse addReply(@Field("thread_id") Long threadId, @Field("body") String body, @Field("reply_to_user_id") Long replyToUserId) throws JSClientException;

    @FormUrlEncoded
    @POST("/reply/del_post.do")
    public BasicResponse deleteReply(@Field("thread_id") Long threadId, @Field("post_id") Long replyId) throws JSClientException;
}
