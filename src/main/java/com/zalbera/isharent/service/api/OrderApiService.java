/*
 * Declares the order endpoints as a Retrofit interface: Retrofit builds the implementation, and
 * each call becomes one HTTP request whose reply is parsed into the declared response class. The
 * methods return a value and take no callback, so each call runs synchronously and blocks the
 * calling thread until the response arrives. Actions that change an order are form-encoded POSTs,
 * while lists and details are GETs with query parameters. Nothing is kept between calls.
 */
package com.zalbera.isharent.service.api;

import com.zalbera.isharent.exception.JSClientException;
import com.zalbera.isharent.vo.BasicResponse;
import com.zalbera.isharent.vo.OrderDetailResponse;
import com.zalbera.isharent.vo.OrderSessionResponse;
import com.zalbera.isharent.vo.OrdersResponse;
import com.zalbera.isharent.vo.PayResponse;
import com.zalbera.isharent.vo.UnreadOrderCountResponse;

import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.mime.FormUrlEncodedTypedOutput;

public interface OrderApiService {

    /**
     * Creates an order for an item and returns a full order detail rather than a bare status;
     * Retrofit leaves a null msg out of the form.
     */
    @FormUrlEncoded
    @POST("/order/book.do")
    public OrderDetailResponse bookOrder(@Field("item_id") Long itemId, @Field("msg") String msg) throws JSClientException;

    /**
     * use_credit_score is an Integer, so a null value omits that field from the form; the reply is
     * a PayResponse rather than a BasicResponse.
     */
    @FormUrlEncoded
    @POST("/order/pay.do")
    public PayResponse payForOrder(@Field("order_id") Long orderId, @Field("channel_name") String channelName, @Field("use_credit_score") Integer use_credit_score) throws JSClientException;

    /**
     * Each cancel and reject endpoint below posts only the order id and returns a BasicResponse;
     * they differ only in path, so choosing the wrong method sends the request to a different
     * server action.
     */
    @FormUrlEncoded
    @POST("/order/cancel_before_accept.do")
    public BasicResponse cancelOrderBeforeAccept(@Field("order_id") Long orderId) throws JSClientException;

    @FormUrlEncoded
    @POST("/order/cancel_after_paied.do")
    public BasicResponse cancelAfterPaid(@Field("order_id") Long orderId) throws JSClientException;

    @FormUrlEncoded
    @POST("/order/cancel.do")
    public BasicResponse cancelOrderAfterAccept(@Field("order_id") Long orderId) throws JSClientException;

    @FormUrlEncoded
    @POST("/order/reject.do")
    public BasicResponse rejectOrder(@Field("order_id") Long orderId) throws JSClientException;

    @FormUrlEncoded
    @POST("/order/reject_after_paied.do")
    public BasicResponse rejectAfterPaid(@Field("order_id") Long orderId) throws JSClientException;

    @FormUrlEncoded
    @POST("/order/reject_after_accept.do")
    public BasicResponse rejectAfterAccept(@Field("order_id") Long orderId) throws JSClientException;

    @FormUrlEncoded
    @POST("/order/accept.do")
    public BasicResponse acceptOrder(@Field("order_id") Long orderId) throws JSClientException;

    /**
     * The delivery and return steps below use the same single-field form; the interface does not
     * enforce any order between them.
     */
    @FormUrlEncoded
    @POST("/order/delivered.do")
    public BasicResponse declareDelivered(@Field("order_id") Long orderId) throws JSClientException;

    @FormUrlEncoded
    @POST("/order/declare_delivery_problem.do")
    public BasicResponse declareDeliveryProblem(@Field("order_id") Long orderId) throws JSClientException;

    @FormUrlEncoded
    @POST("/order/confirm_delivered.do")
    public BasicResponse confirmDelivered(@Field("order_id") Long orderId) throws JSClientException;

    @FormUrlEncoded
    @POST("/order/declare_use_problem.do")
    public BasicResponse declareUseProblem(@Field("order_id") Long orderId) throws JSClientException;

    @FormUrlEncoded
    @POST("/order/returned.do")
    public BasicResponse declareReturned(@Field("order_id") Long orderId) throws JSClientException;

    @FormUrlEncoded
    @POST("/order/return_confirmed.do")
    public BasicResponse confirmReturned(@Field("order_id") Long orderId) throws JSClientException;

    @FormUrlEncoded
    @POST("/order/renter_return_problem.do")
    public BasicResponse renterReturnProblem(@Field("order_id") Long orderId) throws JSClientException;

    @FormUrlEncoded
    @POST("/order/owner_return_problem.do")
    public BasicResponse ownerReturnProblem(@Field("order_id") Long orderId) throws JSClientException;

    /**
     * mark_as_readed is a primitive boolean, so it is always sent as true or false; the owner
     * variant below takes the same flag.
     */
    @GET("/order/renter/processing_or_unread.do")
    public OrdersResponse getAllProcessingOrUnreadOrdersAsRenter(@Query("mark_as_readed") boolean markAsReaded) throws JSClientException;

    @GET("/order/owner/processing_or_unread.do")
    public OrdersResponse getAllProcessingOrUnreadOrdersAsOwner(@Query("mark_as_readed") boolean markAsReaded) throws JSClientException;

    /**
     * start and size are primitive ints, so both are always sent, and zero goes out as 0 rather
     * than being omitted.
     */
    @GET("/order/renter/end_and_readed.do")
    public OrdersResponse getAllEndOrReandedOrdersAsRenter(@Query("start") int start, @Query("size") int size) throws JSClientException;

    @GET("/order/owner/end_and_readed.do")
    public OrdersResponse getAllEndOrReandedOrdersAsOwner(@Query("start") int start, @Query("size") int size) throws JSClientException;


    @GET("/order/count_unread.do")
    public UnreadOrderCountResponse getUnreadOrderCount() throws JSClientException;

    /**
     * userId is a Long, and passing null drops user_id from the query entirely.
     */
    @GET("/order/list.do")
    public OrdersResponse getSelfOrders(@Query("user_id") Long userId) throws JSClientException;


    @GET("/order/list_all_rented.do")
    public OrdersResponse getAllRentedOrders(@Query("start") int start, @Query("size") int size) throws JSClientException;

    @GET("/order/list_all_owned.do")
    public OrdersResponse getAllOwnedOrders(@Query("start") int start, @Query("size") int size) throws JSClientException;

    @GET("/order/related_order.do")
    public OrdersResponse getRelatedOrders(@Query("user_id") Long userId) throws JSClientException;

    /**
     * Combines a user filter with paging: with_user_id is omitted when null, but start and size
     * are always present.
     */
    @GET("/order/relation.do")
    public OrdersResponse getRentRelationsWithUser(@Query("with_user_id") Long userId, @Query("start") int start, @Query("size") int size) throws JSClientException;

    @GET("/order/detail.do")
    public OrderDetailResponse getOrderDetail(@Query("order_id") Long orderId) throws JSClientException;

    /**
     * Declared as a GET that returns OrdersResponse, the same type the list calls use.
     */
    @GET("/order/resend_order_message.do")
    public OrdersResponse resendOrder(@Query("order_id") Long orderId) throws JSClientException;

    @GET("/order/list_session.do")
    public OrderSessionResponse getOrderRelation() throws JSClientException;

    @POST("/order/read_all_rented.do")
    BasicResponse setAllRentedOrdersReaded(@Body FormUrlEncodedTypedOutput emptyForm) throws JSClientException;

    @POST("/order/read_all_owned.do")
    BasicResponse setAllOwnedOrdersReaded(@Body FormUrlEncodedTypedOutput emptyForm) throws JSClientException;

}
