/*
 * Declares the platform's HTTP calls for Retrofit 1. Each method becomes an asynchronous request
 * whose raw Response reaches the Callback, and the caller reads and parses the body itself.
 * Form-encoded methods send their @Field values in the POST body, and the device calls carry the
 * bearer string in an Authorization header. The same interface serves two hosts: it is built on
 * DomainUrl.strDomain for the platform paths and on the plug's setup address for connectWiFi.
 */
package com.app.grayhats;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

public interface RegisterAPI {

    @FormUrlEncoded
    @POST("/api/v1/login")
    void login(@Field("email") String email, @Field("password") String password,
               @Field("client_id") String clientId, @Field("client_secret") String clientSecret,
               @Field("grant_type") String grantType, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/api/v1/signup")
    void signUp(@Field("email") String email, @Field("password") String password,
                @Field("client_id") String clientId, @Field("client_secret") String clientSecret,
                @Field("grant_type") String grantType, @Field("name") String name,
                @Field("mobile") String mobile, Callback<Response> callback);

    /**
     * offset goes as a query parameter. AddEditAlarmActivity passes "-1" and reads every device
     * from the response's data array.
     */
    @GET("/api/v1/devices")
    void getDivices(@Header("Authorization") String auth, @Query("offset") String offset, Callback<Response> callback);

    /**
     * topic and command choose what the device does; the switch schedules store the commands "1"
     * (ON) and "0" (OFF) together with each device's topic.
     */
    @FormUrlEncoded
    @POST("/api/v1/devices/command")
    void sendCommand(@Header("Authorization") String auth, @Field("topic") String topic,
                     @Field("command") String command, @Field("device_id") String deviceId, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/api/v1/devices/reset")
    void resetDevice(@Header("Authorization") String auth, @Field("device_id") String deviceId,
                     @Field("topic") String topic, @Field("command") String command, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/api/v1/devices/delete")
    void deleteDevice(@Header("Authorization") String auth, @Field("device_id") String deviceId, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/api/v1/devices/rename")
    void renameDevice(@Header("Authorization") String auth, @Field("device_id") String deviceId,
                      @Field("device_name") String deviceName, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/api/v1/mqtt/auth")
    void mqttAuth(@Header("Authorization") String auth, @Field("permission") String permission,
                  @Field("description") String description, Callback<Response> callback);

    // the plug's setup page: the endpoint carries the whole query
    @GET("/")
    void connectWiFi(Callback<Response> callback);
}
