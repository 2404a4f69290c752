/*
 * Retrofit endpoint declarations for account, order and payment, logging and Facebook activity
 * calls, each returning the raw ResponseBody for the caller to parse. JSON-style calls take a
 * prepared RequestBody, while the @FormUrlEncoded ones send each map entry as a form field. Paths
 * without a leading slash resolve against the base URL's path; those starting with "/" resolve
 * from the host root.
 */
package com.velvonex.sdk.http;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RequestApi {
    @POST("esOauth/randomUser")
    Call<ResponseBody> randomUser(@Body RequestBody requestBody);

    @POST("esOauth/bindAccount")
    Call<ResponseBody> bindAccount(@Body RequestBody requestBody);

    @POST("esOauth/authorize")
    Call<ResponseBody> login(@Body RequestBody requestBody);

    @POST("order/create/")
    Call<ResponseBody> getOrderInfo(@Body RequestBody requestBody);

    @POST("order/sdkNotify/")
    Call<ResponseBody> confirmOrderInfo(@Body RequestBody requestBody);

    @POST("order/fetchAllPayments/")
    Call<ResponseBody> getDefaultPayType(@Body RequestBody requestBody);

    @POST("log")
    Call<ResponseBody> sendStatistics(@Body RequestBody bodyRequest);

    @POST("order/productIdMapping/")
    Call<ResponseBody> getPayChannelProductId(@Body RequestBody requestBody);

    @FormUrlEncoded
    @POST("/user/notifyFBActivity")
    Call<ResponseBody> notifyFacebookActivity(@FieldMap Map<String, String> userFBActivityNotifyRequestBody);

    @POST("/api/FBActivityReport")
    Call<ResponseBody> notifyFacebookActivityReport(@Body RequestBody userFBActivityReportRequestBody);

    @FormUrlEncoded
    @POST("/user/getFBActivityInfoList")
    Call<ResponseBody> getFacebookActivitiesData(@FieldMap Map<String, String> userFBActivityInfoRequestBody);

    @FormUrlEncoded
    @POST("/user/inviteApi")
    Call<ResponseBody> sendFacebookInviteInfo(@FieldMap Map<String, String> userFriendInviteRequestBody);
}
