/*
 * Posts feedback content and contact details as a form and blocks until a BasicResponse is parsed;
 * Retrofit leaves null arguments out of the form.
 */
package com.zalbera.isharent.service.api;

import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.vo.BasicResponse;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface OtherApiService {

    @FormUrlEncoded
    @POST("/feedback/add.do")
    public BasicResponse sendFeedback(@Field("content") String content, @Field("contact") String contact) throws JSClientException;
}
