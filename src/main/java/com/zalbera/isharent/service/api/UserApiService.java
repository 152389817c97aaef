/*
 * Declares the account and profile endpoints as a Retrofit interface, so each method becomes one
 * synchronous HTTP request whose reply is parsed into the declared response class. Most write
 * calls are form-encoded POSTs, identity certification is the one multipart upload, and reads are
 * GETs with query parameters. Boxed parameters such as Integer sex or Double longitude can be
 * null, and Retrofit then leaves that field out of the request, while primitive int parameters are
 * always sent.
 */
package com.zalbera.isharent.service.api;

import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.vo.AddressInfoResponse;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.CheckMobileResponse;
import com.zalbera.isharent.vo.NewNoticeResponse;
import com.zalbera.isharent.vo.SearchUserResponse;
import com.zalbera.isharent.vo.UserCommentResponse;
import com.zalbera.isharent.vo.UserDetailResponse;
import com.zalbera.isharent.vo.UserInfoListResponse;
import com.zalbera.isharent.vo.UserInfoResponse;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface UserApiService {

    /**
     * Credentials go as form fields in the POST body rather than in the URL query.
     */
    @FormUrlEncoded
    @POST("/user/login.do")
    public UserInfoResponse login(@Field("username") String username, @Field("password") String password) throws JSClientException;

    @FormUrlEncoded
    @POST("/user/register_user.do")
    public UserInfoResponse register(@Field("mobile") String mobile,
                                     @Field("nickname") String nickname
                                    ,@Field("avatar") String avatar
                                    ,@Field("password") String password
                                    ,@Field("sex") Integer sex) throws JSClientException;

    /**
     * This check and the next take only the mobile number and return a CheckMobileResponse; they
     * differ only in path.
     */
    @FormUrlEncoded
    @POST("/user/check_mobile.do")
    public CheckMobileResponse checkMobile(@Field("mobile") String mobile) throws JSClientException;

    @FormUrlEncoded
    @POST("/user/check_mobile_by_phonecall.do")
    public CheckMobileResponse checkMobileByPhoneCall(@Field("mobile") String mobile) throws JSClientException;

    /**
     * This method and validateMobileForResetPassword send the same three fields to different
     * paths; the code id is a String here, while ids elsewhere are Long.
     */
    @FormUrlEncoded
    @POST("/user/validate_mobile.do")
    public BasicResponse validateMobile(@Field("mobile") String mobile
            , @Field("mobile_check_code") String mobileCheckCode, @Field("mobile_check_code_id") String mobileCheckCodeId) throws JSClientException;

    @FormUrlEncoded
    @POST("/user/validate_mobile_for_reset_password.do")
    public BasicResponse validateMobileForResetPassword(@Field("mobile") String mobile
            , @Field("mobile_check_code") String mobileCheckCode, @Field("mobile_check_code_id") String mobileCheckCodeId) throws JSClientException;

    /**
     * Returns a full UserInfoResponse rather than a bare status, as register, login and
     * findPassword do.
     */
    @FormUrlEncoded
    @POST("/user/reset_password.do")
    public UserInfoResponse resetPassword(@Field("mobile") String mobile, @Field("new_password") String password) throws JSClientException;

    @FormUrlEncoded
    @POST("/user/find_password.do")
    public UserInfoResponse findPassword(@Field("username") String username, @Field("password") String password
        , @Field("mobile_check_code") String mobileCheckCode, @Field("mobile_check_code_id") String mobileCheckCodeId) throws JSClientException;


    @FormUrlEncoded
    @POST("/user/change_password.do")
    public BasicResponse changePassword(@Field("old_password") String oldPassword, @Field("new_password") String newPassword) throws JSClientException;

    /**
     * Every argument is boxed, and null ones are not sent, so passing only a nickname produces a
     * form that holds just nickname.
     */
    @FormUrlEncoded
    @POST("/user/update_info.do")
    public UserInfoResponse updateUserInfo(@Field("nickname") String nickname, @Field("avatar") String avatar
            , @Field("longitude") Double longitude, @Field("latitude") Double latitude, @Field("signature") String signature
            , @Field("sex") Integer sex) throws JSClientException;

    /**
     * value is a primitive int and is always sent; the next setter posts the same shape to another
     * path.
     */
    @FormUrlEncoded
    @POST("/user/settings/allow_same_interest_request_push/set.do")
    public UserInfoResponse setAllowSameInterestRequestPush(@Field("value") int val) throws JSClientException;

    @FormUrlEncoded
    @POST("/user/settings/allow_nearby_request_push/set.do")
    public UserInfoResponse setAllowNearbyRequestPush(@Field("value") int val) throws JSClientException;

    /**
     * user_ids is a single String, so the caller must join the ids itself in whatever format the
     * server accepts.
     */
    @GET("/user/user_info.do")
    public UserInfoListResponse batchGetUserInfo(@Query("user_ids") String userIdsStr) throws JSClientException;

    /**
     * Multipart upload: the TypedFile is sent as the part named file, with the mime type it
     * carries.
     */
    @Multipart
    @POST("/user/id_cert.do")
    public BasicResponse identityCardCertificate(@Part("file") TypedFile file) throws JSClientException;

    @FormUrlEncoded
    @POST("/user/add_address.do")
    public BasicResponse addUserAddress(@Field("longitude") Double longitude, @Field("latitude") Double latitude, @Field("location") String location) throws JSClientException;

    @GET("/user/get_addresses.do")
    public AddressInfoResponse getUserAddressList() throws JSClientException;

    @FormUrlEncoded
    @POST("/user/delete_address.do")
    public BasicResponse deleteUserAddress(@Field("add_id") Long addId) throws JSClientException;

    /**
     * The paging ints are always sent; a null nickname drops the search term from the query.
     */
    @GET("/user/search_by_nickname.do")
    public SearchUserResponse searchUser(@Query("nickname") String nickname, @Query("start") int start, @Query("size") int size) throws JSClientException;

    @FormUrlEncoded
    @POST("/user/update_interest.do")
    public UserInfoResponse updateUserInterest(@Field("interest") String interest
            , @Field("allow_same_interest_request_push") Integer allowSameInterestRequestPush) throws JSClientException;

    @GET("/user/detail.do")
    public UserDetailResponse getUserDetail(@Query("user_id") Long userId) throws JSClientException;

    /**
     * Unlike the other paged calls, start and size are Integer here, so null omits them from the
     * query.
     */
    @GET("/user/get_comments.do")
    public UserCommentResponse getUserCommentList(@Query("user_id") Long userId, @Query("start") Integer start, @Query("size") Integer size) throws JSClientException;

    @GET("/new_notice.do")
    public NewNoticeResponse getNewNotice() throws JSClientException;

    /**
     * osType is a primitive int and is always sent; each String identifier, including
     * device_token, is dropped from the form when null.
     */
    @FormUrlEncoded
    @POST("/user/client_register.do")
    public BasicResponse registerClient(@Field("os_type") int osType, @Field("user_device") String userDevice
            , @Field("user_os_version") String userOsVersion, @Field("uuid") String uuid
            , @Field("client_id") String clientId, @Field("device_token") String deviceToken) throws JSClientException;

    @FormUrlEncoded
    @POST("/user/set_default_address.do")
    BasicResponse setDefaultAddress(@Field("add_id") Long addId) throws JSClientException;

    @FormUrlEncoded
    @POST("/user/client_logout.do")
    public BasicResponse logoutClient(@Field("uuid") String uuid) throws JSClientException;
}
